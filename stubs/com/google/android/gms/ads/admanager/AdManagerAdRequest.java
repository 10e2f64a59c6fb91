// Stand-in for Google Mobile Ads (not served here): an Ad Manager request (custom targeting, content URL, network extras).
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only custom targeting, content URL and per-adapter extras, copied from the builder at
 * build time; unlike the library's class, it does not extend AdRequest.
 */
public class AdManagerAdRequest {
  private final Bundle customTargeting;
  private final String contentUrl;
  private final Map<Class<?>, Bundle> networkExtras;

  private AdManagerAdRequest(Builder builder) {
    customTargeting = new Bundle(builder.customTargeting);
    contentUrl = builder.contentUrl;
    networkExtras = new HashMap<>(builder.networkExtras);
  }

  public Bundle getCustomTargeting() {
    return customTargeting;
  }

  public String getContentUrl() {
    return contentUrl;
  }

  public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
    return networkExtras.get(adapterClass);
  }

  public static class Builder {
    private final Bundle customTargeting = new Bundle();
    private String contentUrl;
    private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

    public Builder addCustomTargeting(String key, String value) {
      customTargeting.putString(key, value);
      return this;
    }

    public Builder setContentUrl(String contentUrl) {
      this.contentUrl = contentUrl;
      return this;
    }

    public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
      networkExtras.put(adapterClass, extras);
      return this;
    }

    public AdManagerAdRequest build() {
      return new AdManagerAdRequest(this);
    }
  }
}
