/*
 * Callbacks an ads component sends to its listener about ad loading, playback, breaks, progress
 * and content pause or resume; T fixes which AdsInfo subtype onAdsStarted receives.
 */
package com.akamai.amp.ads;

/**
 * Receives the ads component's callbacks.
 */
public interface IAdsComponentListener<T extends AdsInfo> {

    void onAdsInitialized();

    void onAdsError(String errorMessage);

    void onAdsLoaded(AdsCount adsCount);

    void onAdsTapped();

    void onAdsStarted(T adInfo);

    void onAdsPaused();

    void onAdsResumed();

    void onAdsEnded();

    void onAdBufferingStarted();

    void onAdBufferingEnded();

    void onAdBreakStarted();

    void onAdBreakEnded();

    void onAllPostrollsEnded();

    void onAdEvent();

    /**
     * AdsHelper.translateProgressCode turns this code into a percent, e.g. 1 gives (1 + 1) * 25 =
     * 50.
     */
    void onAdsTrackProgress(int progressCode);

    void onAdSkipped();

    void onAdRequest();

    void onPauseContentRequested();

    void onResumeContentRequested();

    void onAdsPlayheadUpdate(int playheadSec);

    void onListenerRegistered();
}
