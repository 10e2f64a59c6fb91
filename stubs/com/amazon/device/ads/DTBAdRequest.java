// Stand-in for Amazon APS (not served here): a bid request, answered on the main thread.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DTBAdRequest {
  private static final String TAG = "DTBAdRequest";

  private final Map<String, String> customTargets = new HashMap<>();
  private DTBAdSize[] sizes = new DTBAdSize[0];

  public void putCustomTarget(String key, String value) {
    customTargets.put(key, value);
  }

  public void setSizes(DTBAdSize... sizes) {
    this.sizes = sizes.clone();
  }

  /** Bids for the first size when an app key is registered and the size names a slot; else fails. */
  public void loadAd(DTBAdCallback callback) {
    String appKey = AdRegistration.registeredAppKey();
    DTBAdSize size = sizes.length > 0 ? sizes[0] : null;
    Runnable answer;
    if (appKey == null) {
      answer = () -> callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No app key registered"));
    } else if (size == null || size.getSlotUUID() == null || size.getSlotUUID().isEmpty()) {
      answer = () -> callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No slot to bid for"));
    } else {
      DTBAdResponse response = new DTBAdResponse(UUID.randomUUID().toString(), size);
      answer = () -> callback.onSuccess(response);
    }
    if (AdRegistration.isLoggingEnabled()) {
      Log.d(TAG, "loadAd " + size + " targets " + customTargets);
    }
    new Handler(Looper.getMainLooper()).post(answer);
  }
}
