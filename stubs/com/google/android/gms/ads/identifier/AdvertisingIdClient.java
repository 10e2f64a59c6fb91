// Stand-in for Play services' AdvertisingIdClient: answers as the device does, from the ad id and limit flag it
// holds (kept here in Settings.Secure "advertising_id" / "limit_ad_tracking", as Fire OS keeps them), or with
// GooglePlayServicesNotAvailableException when it holds no ad id.
package com.google.android.gms.ads.identifier;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
  /** ConnectionResult.SERVICE_MISSING */
  private static final int SERVICE_MISSING = 1;

  private AdvertisingIdClient() {
  }

  public static Info getAdvertisingIdInfo(Context context)
      throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
    // Play services throws IllegalStateException on the main thread; this stub answers on any
    // thread.
    ContentResolver resolver = context.getContentResolver();
    String id = Settings.Secure.getString(resolver, "advertising_id");
    if (id == null) {
      throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }
    return new Info(id, Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0);
  }

  public static final class Info {
    private final String advertisingId;
    private final boolean limitAdTrackingEnabled;

    public Info(String advertisingId, boolean limitAdTrackingEnabled) {
      this.advertisingId = advertisingId;
      this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public String getId() {
      return advertisingId;
    }

    public boolean isLimitAdTrackingEnabled() {
      return limitAdTrackingEnabled;
    }
  }
}
