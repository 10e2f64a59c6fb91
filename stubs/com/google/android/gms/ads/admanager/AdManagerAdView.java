// Stand-in for Google Mobile Ads (not served here): an Ad Manager banner view, answering a load from the request alone.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerAdView extends FrameLayout {
  private static final String TAG = "Ads";

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private AdListener adListener;
  private AppEventListener appEventListener;
  private String adUnitId;
  private AdSize[] adSizes = new AdSize[0];
  private AdManagerAdRequest lastRequest;
  private boolean destroyed;

  public AdManagerAdView(Context context) {
    super(context);
  }

  public AdListener getAdListener() {
    return adListener;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public AppEventListener getAppEventListener() {
    return appEventListener;
  }

  public void setAppEventListener(AppEventListener appEventListener) {
    this.appEventListener = appEventListener;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdSizes(AdSize... adSizes) {
    this.adSizes = adSizes.clone();
  }

  /** The size of the ad shown (the first size asked for), or null when no size is set. */
  public AdSize getAdSize() {
    return adSizes.length > 0 ? adSizes[0] : null;
  }

  /** Stand-in only: the request this view last received, as an ad server would see it. */
  public AdManagerAdRequest getLastRequest() {
    return lastRequest;
  }

  /** Answers on the main thread: a blank ad of the first size, or an invalid-request error without ad unit or size. */
  public void loadAd(AdManagerAdRequest request) {
    if (destroyed) {
      return;
    }
    lastRequest = request;
    AdSize size = getAdSize();
    boolean valid = adUnitId != null && !adUnitId.isEmpty() && size != null;
    Log.d(TAG, "loadAd " + adUnitId + " " + size + " targeting " + request.getCustomTargeting());
    mainHandler.post(() -> {
      if (destroyed) {
        return;
      }
      if (!valid) {
        if (adListener != null) {
          adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
              "Invalid request: ad unit ID and ad size must be set."));
        }
        return;
      }
      removeAllViews();
      View creative = new View(getContext());
      creative.setBackgroundColor(0xFFFFE0B2); // blank, in one light colour, so the ad's place shows
      addView(creative,
          new LayoutParams(size.getWidthInPixels(getContext()), size.getHeightInPixels(getContext())));
      if (adListener != null) {
        adListener.onAdLoaded();
      }
    });
  }

  public void destroy() {
    destroyed = true;
    removeAllViews();
  }
}
