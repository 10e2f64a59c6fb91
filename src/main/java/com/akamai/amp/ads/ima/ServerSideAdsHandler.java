package com.akamai.amp.ads.ima;

import android.content.Context;

import com.akamai.amp.id3.ID3TagData;
import com.akamai.amp.id3.ID3TagEventListener;
import com.akamai.amp.utils.LogManager;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.BaseManager;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Server-side (stream) ads driven by a StreamManager. Positions are translated between stream time
 * and content time. setAdsUrl is only reported as invalid, and pauseAd and resumeAd do nothing.
 */
public class ServerSideAdsHandler extends IMAAdsHandler {

    private static final String TAG = ServerSideAdsHandler.class.getSimpleName();

    /**
     * This is a copy-on-write list, so callbacks can be added or removed while the ID3 listener or
     * onContentComplete iterates it, without a ConcurrentModificationException.
     */
    protected List<VideoStreamPlayer.VideoStreamPlayerCallback> mPlayerCallbacks;
    private StreamManager streamManager;

    public ServerSideAdsHandler(Context context, String fallbackURL, boolean disableAdsCountdown, ImaSdkSettings imaSdkSettings) {
        super(context, fallbackURL, disableAdsCountdown, imaSdkSettings);
    }

    @Override
    public void initialize() {
        super.initialize();

        // Created only here. Adding or removing a callback before initialize fails, while
        // onContentComplete tolerates the null.
        mPlayerCallbacks = new CopyOnWriteArrayList<>();

        createServerSideAdsLoader();
    }

    @Override
    protected BaseManager getManager(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        streamManager = adsManagerLoadedEvent.getStreamManager();

        return streamManager;
    }

    @Override
    public void onResume(boolean isAutoLoadVideo) {
        if (mVideoPlayerView == null) {
            return;
        }

        // The parent resumes first. Playback restarts only when isAutoLoadVideo is true.
        mVideoPlayerView.doOnResumeParent();

        if (isAutoLoadVideo) {
            mVideoPlayerView.resume();
        }
    }

    @Override
    public void onPause() {
        if (mVideoPlayerView == null) {
            return;
        }

        // Playback is paused before the parent, the reverse of the order in onResume.
        mVideoPlayerView.pause();
        mVideoPlayerView.doOnPauseParent();
    }

    @Override
    public BaseManager getManager() {
        return streamManager;
    }

    @Override
    public void playWithServerAds() {
        StreamRequest request = buildStreamRequest();

        mAdsLoader.requestStream(request);
    }

    @Override
    public void playWithServerAds(String argVodContentSourceId, String argVideoId) {
        // Both ids are set before the request is built from them.
        setVodVideoID(argVideoId);
        setVodContentSourceId(argVodContentSourceId);

        StreamRequest request = buildStreamRequest();

        mAdsLoader.requestStream(request);
    }

    @Override
    public void playWithServerAds(String assetKey) {
        setLiveAssetKey(assetKey);

        StreamRequest request = buildStreamRequest();

        mAdsLoader.requestStream(request);
    }

    /**
     * @param adsUrl String
     */
    @Override
    public void setAdsUrl(String adsUrl) {
        reportInvalid(TAG, "setAdsUrl(String adsUrl)");
    }

    /**
     * @param ad Ad
     */
    @Override
    protected void doOnAdLoaded(Ad ad) {
        onLoaded(convert(ad));
    }

    /**
     * @param adId String
     */
    @Override
    protected void doOnAdStarted(String adId) {
    }

    @Override
    protected void doOnAdBreakEnded() {
        // Runs only with a positive bookmark and a loaded stream manager. The stream time is
        // rounded for seek, so 125.6 becomes 126.
        if (mBookMarkContentTime > 0 && streamManager != null) {
            // Seek to the stream time matching the bookmarked content time
            double streamTimeRequested = streamManager.getStreamTimeForContentTime(mBookMarkContentTime);
            mVideoPlayerView.seek((int) Math.round(streamTimeRequested));
        }
    }

    @Override
    protected void onSeekingStarted() {
        double currentStreamTime = mVideoPlayerView.getCurrentStreamPosition();

        // The missedCuePoint flag limits this to one snap-back until it is cleared.
        if (mAdsManager != null && !missedCuePoint) {
            // Check if currentPosition is behind last cuepoint
            CuePoint cuePoint = streamManager.getPreviousCuePointForStreamTime(currentStreamTime);
            double streamTime = streamManager.getStreamTimeForContentTime(mBookMarkContentTime);

            // Only an unplayed cue point that ends after the bookmark's stream time triggers a
            // snap-back.
            if (cuePoint != null && !cuePoint.isPlayed() && cuePoint.getEndTime() > streamTime) {
                // User seeked past an unplayed cuePoint: seek back to its start
                if (currentStreamTime > cuePoint.getEndTime()) {
                    // Set snapback time to be the current position.
                    mSnapBackTime = currentStreamTime;

                } else {
                    // Set snapback time to be the end of the prev/current cuepoint.
                    mSnapBackTime = cuePoint.getEndTime();
                }

                // The flag is set before seeking, so seeks that follow do not snap back again
                // while it stays set.
                missedCuePoint = true;
                // Convert the cue-point start time to milliseconds
                double startTimeMs = cuePoint.getStartTime() * 1000;

                // The result is in milliseconds, so a cue point starting at 30.5 s seeks to 30500.
                mVideoPlayerView.seek(Math.round(startTimeMs));
            }
        }
    }

    @Override
    public boolean isServerSideAds() {
        return true;
    }

    @Override
    public boolean isClientSideAds() {
        return false;
    }

    @Override
    public int getContentPosition(int videoCurrentPosition) {
        // The converted time is truncated toward zero, so 12.9 becomes 12.
        return (int) getAccurateContentTime(videoCurrentPosition);
    }

    @Override
    public int getStreamPosition(int contentPosition) {
        return (int) getAccurateStreamTime(contentPosition);
    }

    @Override
    public int getContentDuration(int videoDuration) {
        return (int) getAccurateContentTime(videoDuration);
    }

    /**
     * Without a stream manager or player view, the input comes back unchanged, so stream time and
     * content time are treated as equal.
     */
    private long getAccurateContentTime(int videoTime) {
        // Convert stream time to content time; fall back to the reported videoTime.
        if (streamManager != null && mVideoPlayerView != null) {
            return (long) (streamManager.getContentTimeForStreamTime(videoTime));
        }

        return videoTime;
    }

    private long getAccurateStreamTime(int contentTime) {

        if (streamManager != null && mVideoPlayerView != null) {
            return (long) (streamManager.getStreamTimeForContentTime(contentTime));
        }

        return contentTime;
    }

    @Override
    public AdDisplayContainer getAdDisplayContainer() {
        // Server-side ads use no display container, so this always returns null.
        return null;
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

    @Override
    protected void extractMetadata() {
        // This handler always reports server-side ads, so the guard only matters for an override
        // of isServerSideAds.
        if (!isServerSideAds()) {
            return;
        }

        // Forwards each ID3 tag's text to every registered callback. With no callbacks, nothing is
        // forwarded or logged.
        ID3TagEventListener listener = new ID3TagEventListener() {
            @Override
            public boolean onFoundID3TagData(ID3TagData id3TagData) {
                for(VideoStreamPlayer.VideoStreamPlayerCallback callback: mPlayerCallbacks) {
                    String text = id3TagData.getText();
                    callback.onUserTextReceived(text);
                    LogManager.log("AMP", "AMP/IMAAdsPlugin: Tag:" + text);
                }

                return false;
            }
        };

        // The listener is already built at this point. Without a player view it is dropped, and no
        // tags are forwarded.
        if (mVideoPlayerView == null) {
            return;
        }

        mVideoPlayerView.addId3TagsEventListener(listener);
    }

    @Override
    public void pauseAd() {
        // Pass: only for client side
    }

    @Override
    public void resumeAd() {
        // Pass: only for client side
    }

    @Override
    protected void handlePlaybackFinishedEvent(boolean isFinished) {
        if (isFinished) {
            onContentComplete();

            showProgressBar(false);
        }
    }

    @Override
    protected void addVideoStreamPlayerCallback(VideoStreamPlayer.VideoStreamPlayerCallback videoStreamPlayerCallback) {
        mPlayerCallbacks.add(videoStreamPlayerCallback);
    }

    @Override
    protected void removeVideoStreamPlayerCallback(VideoStreamPlayer.VideoStreamPlayerCallback videoStreamPlayerCallback) {
        mPlayerCallbacks.remove(videoStreamPlayerCallback);
    }

    /**
     * Called when content is completed.
     */
    @Override
    protected void onContentComplete() {
        // A no-op before initialize or when no callbacks are registered.
        if (mPlayerCallbacks != null && !mPlayerCallbacks.isEmpty()) {
            for (VideoStreamPlayer.VideoStreamPlayerCallback callback : mPlayerCallbacks) {
                callback.onContentComplete();
            }
        }
    }

    @Override
    protected void startOnLoaded() {
        // Nothing to do
    }
}
