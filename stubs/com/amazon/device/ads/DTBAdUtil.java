// Stand-in for Amazon APS (not served here): carries a bid over to a Google Ad Manager request.
package com.amazon.device.ads;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.Map;

public class DTBAdUtil {
  private DTBAdUtil() {
  }

  public static AdManagerAdRequest.Builder createAdManagerAdRequestBuilder(DTBAdResponse response) {
    AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
    for (Map.Entry<String, String> key : response.getTargetingKeys().entrySet()) {
      builder.addCustomTargeting(key.getKey(), key.getValue());
    }
    return builder;
  }
}
