// Stand-in for Google Mobile Ads (not served here): SDK start, calling back with the status of each adapter it carries.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports each adapter as ready with no real SDK start, unlike the library's initialize, which
 * starts the SDK and its mediation adapters first.
 */
public class MobileAds {
  private MobileAds() {
  }

  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    long start = SystemClock.uptimeMillis();
    new Handler(Looper.getMainLooper()).post(() -> {
      int latency = (int) (SystemClock.uptimeMillis() - start);
      Map<String, AdapterStatus> statuses = new LinkedHashMap<>();
      statuses.put(MobileAds.class.getName(), new AdapterStatus("Ready", latency));
      statuses.put(AdMobAdapter.class.getName(), new AdapterStatus("Ready", latency));
      if (listener != null) {
        listener.onInitializationComplete(new InitializationStatus(statuses));
      }
    });
  }
}
