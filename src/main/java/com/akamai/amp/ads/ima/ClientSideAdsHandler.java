package com.akamai.amp.ads.ima;

import android.content.Context;

import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.BaseManager;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import java.util.HashSet;
import java.util.Set;

/**
 * Client-side ads driven by an AdsManager. Stream and content positions are one timeline here, so
 * the position methods return their input. The server-side play calls are only reported as
 * invalid.
 */
public class ClientSideAdsHandler extends IMAAdsHandler {

    private static final String TAG = ClientSideAdsHandler.class.getSimpleName();

    /**
     * This set is static, so it is shared by every instance in the process. It is cleared only by
     * setAdsUrl, so creating a new handler does not reset it.
     */
    private static Set<String> startedAdIds = new HashSet<>();

    AdsManager adsManager;

    public ClientSideAdsHandler(Context context, boolean disableAdsCountdown, ImaSdkSettings imaSdkSettings) {
        super(context, disableAdsCountdown, imaSdkSettings);
    }

    @Override
    public void initialize() {
        super.initialize();

        // Create the ad display container for client side ads
        mAdsContainer = ImaSdkFactory.createAdDisplayContainer(mAdsPlayerHolder.getUiContainer(), mAdsPlayerHolder);

        createClientSideAdsLoader();
    }

    @Override
    protected BaseManager getManager(AdsManagerLoadedEvent adsManagerLoadedEvent) {
         // Kept so that getManager, startOnLoaded, pauseAd and resumeAd can reach the loaded
         // manager. Until it arrives, they do nothing.
         adsManager = adsManagerLoadedEvent.getAdsManager();
        return adsManager;
    }

    @Override
    public void onResume(boolean resume) {
        if (mVideoPlayerView == null) {
            return;
        }

        mVideoPlayerView.onResume();
    }

    @Override
    public void onPause() {
        if (mVideoPlayerView == null) {
            return;
        }

        mVideoPlayerView.onPause();
    }

    @Override
    public BaseManager getManager() {
        return adsManager;
    }

    /**
     * @param adsUrl String
     */
    @Override
    public void setAdsUrl(String adsUrl) {
        tagURL = Utils.requireNonNull(adsUrl);
        isIMADataSetManually = true;

        // Clearing here keeps ads from a new tag from being skipped as repeats of ads started
        // under the previous one.
        startedAdIds.clear();
    }

    /**
     * @param ad Ad
     */
    @Override
    protected void doOnAdLoaded(Ad ad) {

        // Returning early means a repeated ad neither pauses content nor reaches onLoaded.
        if (checkRepetition(ad)) {
            return;
        }

        GoogleAdsInfo adsInfo = convert(ad);

        if (adsInfo.isPreroll()) {
            pauseContentVideo();
        }

        onLoaded(adsInfo);
    }

    /**
     * Check if the currently loaded ad has already been started.
     * If so - skip this one.
     */
    private boolean checkRepetition(Ad ad) {
        if (!isClientSideAds() || mAdsManager == null) {
            return false;
        }

        GoogleAdsInfo ads = convert(ad);

        if (ads == null) {
            return false;
        }

        String id = ads.adId;

        // Ids are only recorded in doOnAdStarted, so an ad is skipped only if it has already
        // started once.
        if (startedAdIds.contains(id)) {
            LogManager.log(TAG, "SKIPPING -> " + ads);
            adsManager.skip();

            // Content resumes only when the skipped ad ends its break. Otherwise the next ad in
            // the break follows.
            if (ads.isLastInAdBreak()) {
                // Resume content after skipping the last ad of the break.
                resumeContentVideo();
            }

            return true;
        }

        return false;
    }

    /**
     * @param adId String
     */
    @Override
    protected void doOnAdStarted(String adId) {
        // The id is recorded before anything else, so a later load of the same ad is skipped by
        // checkRepetition.
        startedAdIds.add(adId);

        // Content still playing when an ad starts is paused here. A preroll was already paused on
        // load.
        if (mVideoPlayerView != null && mVideoPlayerView.isPlaying()) {
            pauseContentVideo();
        }
    }

    @Override
    protected void doOnAdBreakEnded() {
    }

    @Override
    protected void startOnLoaded() {
        // Calling this before the manager has loaded is a no-op.
        if (adsManager != null) {
            adsManager.start();
        }
    }

    @Override
    public void playWithServerAds() {
        reportInvalid(TAG, "playWithServerAds()");
    }

    @Override
    public void playWithServerAds(String assetKey) {
        reportInvalid(TAG, "playWithServerAds(String assetKey)");
    }

    @Override
    public void playWithServerAds(String argVodContentSourceId, String argVideoId) {
        reportInvalid(TAG, "playWithServerAds(String vodContentSourceId, String videoId)");
    }

    @Override
    public void pauseAd() {
        LogManager.log(TAG, "pauseAd");

        // Ignored until an ad has started and the manager exists. resumeAd follows the same rule.
        if (!mIsAdStarted || adsManager == null) {
            return;
        }

        // The holder's content is paused along with the ad itself.
        mAdsPlayerHolder.pauseContent();
        adsManager.pause();
    }

    @Override
    public void resumeAd() {
        LogManager.log(TAG, "resumeAd");

        if (!mIsAdStarted || adsManager == null) {
            return;
        }

        mAdsPlayerHolder.resumeContent();
        adsManager.resume();
    }

    @Override
    protected void onSeekingStarted() {

    }

    @Override
    protected void handlePlaybackFinishedEvent(boolean isFinished) {
        // A false flag is ignored.
        if (isFinished) {
            onContentComplete();

            showProgressBar(false);
        }
    }

    /**
     * Called when content is completed.
     */
    @Override
    protected void onContentComplete() {
        if (mAdsPlayerHolder == null) {
            return;
        }

        mAdsPlayerHolder.onContentComplete();
    }

    @Override
    public boolean isServerSideAds() {
        return false;
    }

    @Override
    public boolean isClientSideAds() {
        return true;
    }

    @Override
    public int getStreamPosition(int pos) {
        return pos;
    }

    @Override
    public int getContentPosition(int pos) {
        return pos;
    }

    @Override
    public int getContentDuration(int dur) {
        return dur;
    }

    @Override
    public AdDisplayContainer getAdDisplayContainer() {
        return mAdsContainer;
    }

    @Override
    public void doProxyInit(int channelId) {

    }

    @Override
    public void doProxyInit() {

    }

    @Override
    public void doSessionInit(int channelId) {

    }

    @Override
    public void doSessionInit() {

    }
}
