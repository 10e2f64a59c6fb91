/*
 * Connects the player to Google's IMA SDK for two kinds of ads: client-side ads requested from an
 * ad tag URL, and server-side stream ads built from a live asset key or a VOD source and video id.
 * The constructor runs initialize(), which builds the ad overlay frame, the ad player holder, the
 * content progress provider and the stream display container. setVideoPlayerView then registers
 * the player listener, reads config and attaches the overlay to the player container. Player
 * events trigger requestAd; the loader's loaded listener sets up the ads manager, and SDK ad
 * events are turned into IAdsComponentListener callbacks. A delayed handler message resumes
 * content if no ad event arrives in time, and a static flag that every instance shares can block
 * setup after auto recovery.
 */
package com.akamai.amp.ads.ima;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.akamai.amp.ads.AdPosition;
import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.ads.ima.ImaSDK.AdsPlayerHolder;
import com.akamai.amp.ads.ima.ImaSDK.AdsVideoView;
import com.akamai.amp.ads.ima.ImaSDK.CompanionAd;
import com.akamai.amp.ads.ima.adprogress.AdProgressChecker;
import com.akamai.amp.ads.ima.adprogress.AdProgressData;
import com.akamai.amp.config.Config;
import com.akamai.amp.config.data.IMAData;
import com.akamai.amp.media.IPlayerEventsListener;
import com.akamai.amp.media.Listeners;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.networking.IAutoRecoveryCallback;
import com.akamai.amp.parser.feed.FeedParser;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdProgressInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.BaseManager;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract base for the IMA plugins. Subclasses supply the ads manager from the loaded event and
 * the hooks for ad start, load, break end, playback finished, seeking, content complete, loaded
 * start, pause and resume. The shared flow and listener dispatch live here.
 */
public abstract class IMAAdsHandler implements AmpIMAManager, AmpDAIManager, IMAAdsPlugin.IMAVideoBasedPlugin
{
    private static final String TAG = IMAAdsHandler.class.getName();

    /**
     * Passed to Utils.checkModuleVersion in initialize() and inserted into the ad tag wherever a
     * player.version placeholder appears.
     */
    public static final String VERSION = "9.10.1";

    /**
     * Also marks the load video timeout as not customised: the rendering settings only get a
     * timeout when videoTimeout differs from this value.
     */
    private static final int DEFAULT_TIMEOUT = 8000;

    /**
     * Applied to every AdsRequest as its VAST load timeout unless setVastTimeout changed it.
     */
    private static final int DEFAULT_VAST_TIMEOUT = 5000;

    /**
     * VOD and LIVE are the values of streamRequestType. buildStreamRequest only compares against
     * LIVE, so anything else builds a VOD request.
     */
    private static final String VOD = "VOD";

    private static final String LIVE = "LIVE";

    /**
     * Delay in milliseconds before timeOutHandler checks whether any ad event has arrived since
     * requestAd.
     */
    private final int ADS_TIMEOUT = 10000;

    private Context context;
    /**
     * Stream loaded in place of the server-side ad stream when an ad error occurs. The second
     * constructor leaves it null, so such errors resume content instead.
     */
    private String fallbackURL;

    /**
     * Full-size overlay inserted into the player container. It hosts the ad player holder for
     * client-side ads and serves as the stream display container unless the countdown is disabled.
     * Its background turns black while client-side ads show and transparent otherwise.
     */
    private FrameLayout adsMainFrame;

    /**
     * Set to false when an ad is requested with autoplay off. While false, onStarted does not tell
     * listeners an ad started, and a prepared preroll is paused. Player event 15 later sends the
     * start notification, resumes the ad and sets it back to true.
     */
    private boolean autoPlayHandled = true;

    protected AdsLoader mAdsLoader = null;

    protected AdDisplayContainer mAdsContainer = null;

    protected BaseManager mAdsManager = null;

    /**
     * When true, setVideoPlayerView does not overwrite tagURL and adsEnabled from the loaded
     * Config.
     */
    protected boolean isIMADataSetManually;

    /**
     * Content position to seek to once a server-side ad break ends. It is rounded to an int and
     * reset to 0 after each break; 0 or less means no seek.
     */
    protected double mSnapBackTime;

    /**
     * Holds the client-side ad video view. It gets the tracking and playhead callbacks in
     * initialize() and is placed inside adsMainFrame by attachToVideoPlayerContainer.
     */
    protected AdsPlayerHolder mAdsPlayerHolder = null;

    private boolean enablePreloading = false;

    private boolean disableAdsCountdown;

    /**
     * Set by player event 2 and cleared by event 3. While true, resumeContentVideo does not
     * restart the content player.
     */
    private boolean playBackFinished = false;

    // Internal flag used to track if ads are already loaded
    private boolean mAdsLoaded = false;

    /**
     * Set by the timeout. adEventListener then drops every SDK event until the next requestAd
     * clears it.
     */
    private boolean mAdsInterrupted = false;

    // Internal flag to track if the ad has already started
    protected boolean mIsAdStarted = false;

    // Internal flag to track if the ad is playing
    private boolean mIsAdPlaying = false;

    // Private instance of IMA 3 SDK Factory
    protected ImaSdkFactory mImaSdkFactory = null;

    /**
     * Either the settings passed to the constructor or, if those are null, settings created on
     * first use by getImaSdkSettings.
     */
    protected ImaSdkSettings mImaSdkSettings = null;

    @Override
    public void setVideoPlayerView(VideoPlayerView videoPlayer)
    {
        // allowIMAInit is static, so an auto recovery on any handler blocks this setup for every
        // instance until some instance's onDestroy sets it back to true.
        if (!allowIMAInit) {
            return;
        }
        mVideoPlayerView = videoPlayer;
        if (mVideoPlayerView != null) {
            // The handler listens to player events, and the view's own ads component listener is
            // added to mListeners, so both receive every ad callback. addEventsListener skips
            // duplicates if the view is set again.
            mVideoPlayerView.addEventsListener(iPlayerEventsListener);
            addEventsListener(mVideoPlayerView.getAdsComponentListener());
        }

        // Config values overwrite tagURL and adsEnabled, so a tag set by a subclass or caller
        // survives only when isIMADataSetManually is true.
        if (!isIMADataSetManually) {
            loadIMADataFromConfig();
        }
        // The overlay is hidden and the subclass metadata hook runs before the frame is attached,
        // so the frame enters the container with its ad layer hidden.
        hideAdsContainer();
        extractMetadata();
        attachToVideoPlayerContainer();
    }

    /**
     * Creates the settings lazily from the SDK factory and keeps them, so both loader builders
     * share one settings object.
     */
    private ImaSdkSettings getImaSdkSettings()
    {
        if (mImaSdkSettings == null) {
            mImaSdkSettings = mImaSdkFactory.createImaSdkSettings();
        }
        return mImaSdkSettings;
    }

    private StreamDisplayContainer mDisplayContainer;

    /**
     * Parent view for adsMainFrame. It also loads server-side stream URLs and the fallback stream,
     * and loses its poster when an ad starts.
     */
    private VideoPlayerContainer mVideoPlayerContainer;

    protected VideoPlayerView mVideoPlayerView;

    /**
     * Built once in initialize() and attached to every client-side AdsRequest so the SDK can read
     * the content position.
     */
    private ContentProgressProvider mContentProgressProvider;

    // Configuration parameters
    private String[] mimeType;

    private int bitrate = -1; // default -1 auto bitrate selection by Google SDK

    private boolean disableAdsUI = false;

    private int videoTimeout = DEFAULT_TIMEOUT;

    private int vastTimeout = DEFAULT_VAST_TIMEOUT;

    /**
     * Every ad callback loops over this set through getListeners(), which removes null entries
     * first.
     */
    private Listeners<IAdsComponentListener> mListeners = new Listeners<>();

    private boolean adsEnabled = true;

    private String manifestSuffix;

    // Configuration parameters
    private String liveAssetKey;

    private String vodContentSourceId;

    private String streamRequestType;

    private String vodVideoId;

    /**
     * Slots built by setCompanionAds. They are handed to mAdsContainer on each request only when
     * the list is non-empty and a container exists.
     */
    private ArrayList<CompanionAdSlot> companionAdSlots;

    private LogManager.Logs adLogs;

    /**
     * Sent as the ad tag parameters of every stream request. setAdTagParameters stores the
     * caller's map itself, not a copy.
     */
    private Map<String, String> adParameters = new HashMap<>();

    /**
     * Set on LOADED and STARTED and cleared on COMPLETED. convert() reads it when the ad video is
     * prepared and when player event 15 sends the deferred start.
     */
    private Ad latestAd = null;

    protected double mBookMarkContentTime;
    /**
     * When false, resumeContentVideo only hides the ad container and leaves the content player
     * paused.
     */
    private boolean mResumeVideoAutomatically = true;

    /**
     * Set by requestAd. While it is still true, player event 3 pauses the content. It is cleared
     * when content resumes, when all ads complete, and on player events 3 and 4.
     */
    private boolean isAdRequested = false;

    /**
     * Ad tag for client-side requests. It must be non-empty for player event 22 to request ads,
     * and #{...} placeholders in it are expanded by evaluateUrl.
     */
    protected String tagURL;

    /**
     * Field initializers such as the tracking callback, playhead listener and timeout handler run
     * before this body, so they already exist when initialize() hands them to the ad player
     * holder.
     */
    public IMAAdsHandler(Context context, String fallbackURL, boolean disableAdsCountdown,
                         ImaSdkSettings imaSdkSettings)
    {
        this.context = context;
        this.fallbackURL = fallbackURL;
        this.disableAdsCountdown = disableAdsCountdown;
        this.mImaSdkSettings = imaSdkSettings;
        LogManager.log(TAG, "IMAAdsHandler created with context " + context +
                " and fallbackURL " + fallbackURL + " and ImaSdkSettings " + imaSdkSettings);
        initialize();
    }

    /**
     * fallbackURL stays null here, so a server-side ad error falls through to resuming content.
     */
    public IMAAdsHandler(Context context, boolean disableAdsCountdown, ImaSdkSettings imaSdkSettings)
    {
        this.context = context;
        this.disableAdsCountdown = disableAdsCountdown;
        this.mImaSdkSettings = imaSdkSettings;
        LogManager.log(TAG, "IMAAdsHandler created with context " + context +
                " and fallbackURL " + fallbackURL + " and ImaSdkSettings " + imaSdkSettings);
        initialize();
    }

    /**
     * Receives every AD_PROGRESS sample from onAdProgress; forceError reads its error message.
     */
    private final AdProgressChecker adProgressChecker = new AdProgressChecker(this);

    @Override
    public void forceError()
    {
        String errorMessage = adProgressChecker.getErrorMessage();
        // Goes through the same path as an SDK error, with resume enabled, so the ad layer is
        // hidden and content restarts unless a server-side fallback stream takes over.
        doOnAdError(errorMessage, true);
    }

    /**
     * Util function to pull the ad progress info (current time and duration in seconds) and log
     * the result.
     *
     * @param adId
     * @return a log string of the current progress or a line that says the ad progress info couldn't be read
     */
    @SuppressWarnings("UnusedReturnValue")
    private String onAdProgress(String adId)
    {
        String logStream;
        // Without a manager or progress info, only the bare prefix is returned and the checker is
        // not fed.
        if (mAdsManager == null) {
            logStream = "AMP/IMAAdsPlugin: Ad progress";
            return logStream;
        }
        AdProgressInfo info = mAdsManager.getAdProgressInfo();
        if (info == null) {
            logStream = "AMP/IMAAdsPlugin: Ad progress";
            return logStream;
        }

        double currentTime = info.getCurrentTime();
        double duration = info.getDuration();
        // For example, currentTime 3.5 and duration 15.0 give " 3.5 of 15.0", appended to both the
        // returned line and the logged AD_PROGRESS message.
        String progressStream = " " + currentTime + " of " + duration;
        logStream = "AMP/IMAAdsPlugin: Ad progress" + progressStream;
        String logMessage = "AD_PROGRESS: AD ID: " + adId + progressStream;
        LogManager.log(TAG, logMessage);

        AdProgressData data = new AdProgressData(adId, currentTime, duration);
        adProgressChecker.checkAdProgress(data);
        return logStream;
    }

    private IAutoRecoveryCallback iAutoRecoveryCallback = new IAutoRecoveryCallback()
    {
        @Override
        public void onAutoRecoveryTriggered()
        {
            LogManager.log(TAG, "AutoRecovery triggered");
            // Changes the static flag, so every instance's setVideoPlayerView returns early from
            // now on until some instance's onDestroy runs.
            allowIMAInit = false;
        }
    };

    public IAutoRecoveryCallback getAutoRecoveryCallback()
    {
        return iAutoRecoveryCallback;
    }

    public void setURLSuffix(String manifestSuffix)
    {
        this.manifestSuffix = Utils.requireNonNull(manifestSuffix);
        LogManager.log(TAG, "setURLSuffix " + manifestSuffix);
    }

    public void setAdTagParameters(Map<String, String> adTagParams)
    {
        // Replaces the whole map, so later edits the caller makes to it show up in stream requests
        // built afterwards.
        adParameters = adTagParams;
        LogManager.log(TAG, "setAdTagParameters " + adTagParams);
    }

    public Map<String, String> getAdTagParemeters()
    {
        return adParameters;
    }

    @Override
    public void setLog(LogManager.Logs logs)
    {
        adLogs = logs;
    }

    public void log(String message)
    {
        // Messages are dropped when no Logs target has been set through setLog.
        if (adLogs != null) {
            adLogs.log(message);
        }
    }

    public ContentProgressProvider getContentProgressProvider()
    {
        return mContentProgressProvider;
    }

    public void setVideoPlayerContainer(VideoPlayerContainer videoPlayerContainer)
    {
        mVideoPlayerContainer = Utils.requireNonNull(videoPlayerContainer);
    }

    public void addEventsListener(IAdsComponentListener listener)
    {
        if (listener == null) {
            LogManager.error(TAG, "NULL IAdsComponentListener sent to AdsComponent.addEventsListener()");
        } else {
            // A listener already present is not added a second time, so it never receives a
            // callback twice.
            if (!getListeners().contains(listener)) {
                getListeners().add(listener);
            }
        }
    }

    public void clearEventsListener()
    {
        mListeners.clear();
    }

    // Release all streams
    private void doManagerDestroy()
    {
        // Removes every view from the player container before destroying the ads manager. It runs
        // from onDestroy and on player event 23.
        LogManager.log(TAG, "onDestroy");
        resetContainerFrame();
        releaseStreamManager();
        releaseAdsManager();
    }

    public void setResumeVideoAutomatically(boolean isResumeVideoAutomatically)
    {
        mResumeVideoAutomatically = isResumeVideoAutomatically;
    }

    public void setBookMarkTime(double bookMarkTime)
    {
        mBookMarkContentTime = bookMarkTime;
    }

    public Ad getLatestAd()
    {
        return latestAd;
    }

    public boolean isAdPlaying()
    {
        return mIsAdPlaying;
    }

    public boolean isAdStarted()
    {
        return mIsAdStarted;
    }

    @SuppressWarnings("WeakerAccess")
    public void setAdsEnabled(boolean adsEnabled)
    {
        this.adsEnabled = adsEnabled;
    }

    public void onDestroy()
    {
        // Allow IMA to be initialized again by the next video player view
        allowIMAInit = true;
        // The shared flag is reset before teardown, so a fresh handler can set up again even after
        // auto recovery.
        doManagerDestroy();
    }

    @Override
    public abstract void onResume(boolean isResumed);

    @Override
    public abstract void onPause();

    /**
     * Static: set false by any instance's auto recovery callback and true by any instance's
     * onDestroy, so every handler in the process shares it.
     */
    private static boolean allowIMAInit = true;

    protected abstract void onSeekingStarted();

    protected abstract void onContentComplete();

    protected abstract void handlePlaybackFinishedEvent(boolean isFinished);

    /**
     * Reacts to player event codes. It returns false for the codes it acts on and consumes here,
     * and true for every other code or when a branch's conditions are not met.
     */
    private IPlayerEventsListener iPlayerEventsListener = new IPlayerEventsListener()
    {
        @Override
        public boolean onPlayerEvent(int type)
        {
            // Event 22 requests ads only when ads are on, the player is not resuming after an
            // activity resume, the ad tag is non-empty and the stream is at position 0. Otherwise
            // it falls through and returns true.
            if (adsEnabled && 22 == type && !mVideoPlayerView.isResumingAfterActivityResume()) {
                if (tagURL != null && tagURL.length() > 0) {
                    if (mVideoPlayerView.getCurrentStreamPosition() == 0) {
                        if (!mVideoPlayerView.isAutoPlayOn()) {
                            // With autoplay off, the start notification is held back until player
                            // event 15 arrives.
                            autoPlayHandled = false;
                        }
                        requestAd();
                        return false;
                    }
                }
            } else if (adsEnabled && 15 == type && !mVideoPlayerView.isResumingAfterActivityResume()
                    && !autoPlayHandled) {
                if (latestAd != null) {
                    GoogleAdsInfo info = convert(latestAd);
                    for (IAdsComponentListener listener : getListeners()) {
                        listener.onAdsStarted(info);
                    }
                    doOnAdStarted(info.adId);
                    resumeAd();
                    autoPlayHandled = true;
                    return false;
                }
            } else if (adsEnabled && 3 == type && !mVideoPlayerView.isResumingAfterActivityResume()) {
                // Event 3 clears the finished flag. If an ad request is still open, it pauses
                // content, which also tells listeners content was paused, and closes the request.
                playBackFinished = false;
                if (isAdRequested) {
                    isAdRequested = false;
                    onContentPauseRequested();
                }
                return false;
            } else if (2 == type) {
                playBackFinished = true;
                // The finished check passes when the duration is positive and the position plus 2
                // reaches it. With a duration of 120, a position of 118 gives true and 117 gives
                // false.
                handlePlaybackFinishedEvent(mVideoPlayerView.getStreamDuration() > 0
                        && mVideoPlayerView.getStreamDuration() <= mVideoPlayerView.getCurrentStreamPosition() + 2);
            } else if (type == 19) {
                onSeekingStarted();
            } else if (type == 11) {
                // Event 11 clears missedCuePoint, whatever the ads-enabled state.
                missedCuePoint = false;
            } else if (17 == type) {
                pauseAd();
                return false;
            } else if (18 == type) {
                resumeAd();
                return false;
            } else if (23 == type) {
                // Event 23 runs the same teardown as onDestroy but leaves the shared init flag
                // unchanged.
                doManagerDestroy();
                return false;
            } else if (4 == type) {
                isAdRequested = false;
                return false;
            }
            return true;
        }

        @Override
        public boolean onPlayerExtendedEvent(int type, int arg1, int arg2)
        {
            return true;
        }
    };

    /**
     * Resume playback of the content video
     */
    public void resumeContentVideo()
    {
        // The pending request is closed first, so a later player event 3 no longer pauses content.
        isAdRequested = false;
        // Content restarts only when automatic resume is on, a player view exists and the content
        // has not finished; the ad layer is hidden in every case.
        if (mResumeVideoAutomatically && mVideoPlayerView != null && !playBackFinished) {
            // The logical resume signal is sent to the view before the actual resume call,
            // mirroring pauseContentVideo.
            mVideoPlayerView.signalLogicalResume();
            mVideoPlayerView.resume();
        }
        hideAdsContainer();
    }

    /**
     * Request ad from the ad tag
     */
    private void requestAd()
    {
        LogManager.log(TAG, "requestAd");
        // Resetting the load and interrupt flags before the request lets events from this request
        // through and lets the new timeout fire.
        mAdsLoaded = false;
        mAdsInterrupted = false;
        isAdRequested = true;
        // The subclass content-complete hook runs before the request is built.
        onContentComplete();
        final AdsRequest adsRequest = buildAdsRequest();
        LogManager.log(TAG, adsRequestToString(adsRequest));
        mAdsLoader.requestAds(adsRequest);
        // Posts message 0. Any ad event removes it; if it fires first with nothing loaded, content
        // resumes and further events are ignored.
        timeOutHandler.sendEmptyMessageDelayed(0, ADS_TIMEOUT);
    }

    private String adsRequestToString(AdsRequest adsRequest)
    {
        if (adsRequest == null) {
            return "AdsRequest is NULL";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("AdsRequest: ");
        sb.append(adsRequest.getAdTagUrl());
        sb.append(" / Params: ");
        sb.append(adsRequest.getExtraParameters());
        sb.append(" / Response: ");
        sb.append(adsRequest.getAdsResponse());
        return sb.toString();
    }

    private void checkAllAdsCompleted(AdEvent adEvent)
    {
        Ad ad = adEvent.getAd();
        if (ad == null) {
            return;
        }
        AdPodInfo podInfo = ad.getAdPodInfo();
        if (podInfo == null) {
            return;
        }
        // The last ad of a pod ends the whole break. In a pod of 3, positions 1 and 2 only report
        // onEnded, while position 3 runs onAllAdsCompleted, which also reports onEnded, and then
        // onAdBreakEnd.
        if (podInfo.getAdPosition() == podInfo.getTotalAds()) {
            onAllAdsCompleted();
            onAdBreakEnd();
        } else {
            onEnded();
        }
    }

    private void checkFirstAdsStart(AdEvent adEvent)
    {
        Ad ad = adEvent.getAd();
        if (ad == null) {
            return;
        }
        AdPodInfo podInfo = ad.getAdPodInfo();
        if (podInfo == null) {
            return;
        }
        // Positions in a pod count from 1, so only the first ad of each pod reports a break start.
        if (podInfo.getAdPosition() == 1) {
            onAdBreakStart();
        }
    }

    /**
     * Create an ads request object
     */
    private AdsRequest buildAdsRequest()
    {
        if (mAdsContainer != null && companionAdSlots != null && !companionAdSlots.isEmpty()) {
            // Companion slots are attached to the container on every request, so slots set after
            // construction apply to the next request.
            mAdsContainer.setCompanionSlots(companionAdSlots);
        }

        AdsRequest request = mImaSdkFactory.createAdsRequest();
        request.setVastLoadTimeout(vastTimeout);

        if (tagURL != null && tagURL.length() > 0) {
            // Placeholders are expanded before spaces are turned into %20. A space produced by an
            // expansion has already been encoded by Uri.encode, so only literal spaces in the tag
            // are replaced here.
            request.setAdTagUrl(evaluateUrl(tagURL).replace(" ", "%20"));
        }
        request.setContentProgressProvider(mContentProgressProvider);
        return request;
    }

    public void pauseContentVideo()
    {
        if (mVideoPlayerView != null) {
            // The logical pause is signalled before the real pause; when no player view is set,
            // nothing happens.
            mVideoPlayerView.signalLogicalPause();
            mVideoPlayerView.pause();
        }
    }

    private void showAdsContainer()
    {
        // Only client-side ads have an ad video layer here; for server-side ads the ads play in
        // the content stream itself, so nothing changes.
        if (isClientSideAds()) {
            mAdsPlayerHolder.showVideoAdsLayer();
            adsMainFrame.setBackgroundColor(Color.BLACK);
        }
    }

    private void hideAdsContainer()
    {
        if (isClientSideAds()) {
            mAdsPlayerHolder.hideVideoAdsLayer();
            adsMainFrame.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void attachToVideoPlayerContainer()
    {
        // The frame is detached from any earlier parent first, even when no container is set, so
        // repeated calls never add it twice.
        Utils.tryRemoveFromParent(adsMainFrame);
        if (mVideoPlayerContainer == null) {
            return;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // The overlay fills the container and is inserted at the index Utils.getNextIndex returns
        // for it.
        mVideoPlayerContainer.addView(adsMainFrame, Utils.getNextIndex(mVideoPlayerContainer), lp);
        mVideoPlayerContainer.requestLayout();
        mVideoPlayerContainer.forceLayout();

        if (isClientSideAds()) {
            if (mAdsPlayerHolder != null) {
                // For client-side ads, the holder is moved out of any previous parent into the
                // overlay frame.
                Utils.tryRemoveFromParent(mAdsPlayerHolder);
                adsMainFrame.addView(mAdsPlayerHolder);
            }
        }
    }

    private void loadIMADataFromConfig()
    {
        Config config = Config.getConfig();
        // Nothing changes until the config has loaded and holds IMA data, so tagURL and adsEnabled
        // keep their current values.
        if (!config.configLoaded) {
            return;
        }

        IMAData imaData = config.imaData;
        if (imaData == null) {
            return;
        }

        tagURL = imaData.getAdTagUrl();
        adsEnabled = imaData.getAdsEnabled();
    }

    @SuppressWarnings("WeakerAccess")
    public boolean getPlayButtonVisibilityOnAds()
    {
        return true;
    }

    private VideoStreamPlayer createVideoStreamPlayer()
    {
        // Adapter through which the SDK drives the content player for server-side streams: pausing
        // and resuming content, loading the stream URL, reading progress and volume, and reporting
        // break boundaries.
        return new VideoStreamPlayer()
        {
            @Override
            public void onAdBreakStarted()
            {
                IMAAdsHandler.this.onAdBreakStart();
                LogManager.log(TAG, "IMAAdsPlugin AD BREAK STARTED");
            }

            @Override
            public VideoProgressUpdate getContentProgress()
            {
                if (mVideoPlayerView != null) {
                    // The stream duration is multiplied by 1000 to match the unit of the period
                    // position reading. Without a player view, the SDK is told the time is not
                    // ready.
                    return new VideoProgressUpdate(mVideoPlayerView.getCurrentPositionPeriodInMillis(),
                            mVideoPlayerView.getStreamDuration() * 1000);
                } else {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
            }

            @Override
            public int getVolume()
            {
                return Utils.getDeviceVolume(context);
            }

            @Override
            public void onAdBreakEnded()
            {
                onAdBreakEnd();
                // The stored snap back is applied once: for example, 42.6 seeks to 43 and then
                // resets to 0, so the next break does not seek again.
                if (mSnapBackTime > 0) {
                    LogManager.log("IMAAdsPlugin", "seeking " + mSnapBackTime);
                    mVideoPlayerView.seek((int) Math.round(mSnapBackTime));
                }
                mSnapBackTime = 0;
                doOnAdBreakEnded();
                LogManager.log("AMP", "AMP/IMAAdsPlugin: Ads break ended");
            }

            @Override
            public void onAdPeriodEnded()
            {
            }

            @Override
            public void pause()
            {
                pauseContentVideo();
            }

            @Override
            public void resume()
            {
                resumeContentVideo();
            }

            @Override
            public void loadUrl(String url, List subtitles)
            {
                // The SDK's URL is decoded before the container prepares it as the content
                // resource. The subtitles list is not used.
                url = Uri.decode(url);
                mVideoPlayerContainer.prepareResource(url);
                log("AMP/IMAAdsPlugin: URL LOADED:" + url);
            }

            @Override
            public void addCallback(VideoStreamPlayer.VideoStreamPlayerCallback callback)
            {
                // Forwarded to protected hooks that do nothing here, so subclasses can track the
                // SDK's player callbacks.
                addVideoStreamPlayerCallback(callback);
            }

            @Override
            public void removeCallback(VideoStreamPlayer.VideoStreamPlayerCallback callback)
            {
                removeVideoStreamPlayerCallback(callback);
            }

            @Override
            public void onAdPeriodStarted()
            {
            }

            @Override
            public void seek(long l)
            {
            }
        };
    }

    private void hideVideoPlayerLayer()
    {
        // Shows the ad overlay and hides the content view, then requests layout on both the
        // container and the view so the change takes effect.
        adsMainFrame.setVisibility(View.VISIBLE);
        if (mVideoPlayerView != null) {
            mVideoPlayerView.setVisibility(View.GONE);
            mVideoPlayerContainer.requestLayout();
            mVideoPlayerView.requestLayout();
            mVideoPlayerContainer.forceLayout();
        }
    }

    private void showVideoPlayerLayer()
    {
        adsMainFrame.setVisibility(View.GONE);
        if (mVideoPlayerView != null) {
            mVideoPlayerView.setVisibility(View.VISIBLE);
            // Sets the view's full-screen mode to its current value again so the restored view
            // lays out in that mode.
            mVideoPlayerView.setFullScreenMode(mVideoPlayerView.getFullScreenMode());
            mVideoPlayerContainer.requestLayout();
            mVideoPlayerView.requestLayout();
            mVideoPlayerContainer.forceLayout();
        }
    }

    protected void showProgressBar(boolean show)
    {
        if (mVideoPlayerView == null) {
            return;
        }
        // Missing player view or progress bar control is ignored without error.
        View progressBar = mVideoPlayerView.getProgressBarControl();
        if (progressBar == null) {
            return;
        }
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private String adToString(Ad ad)
    {
        if (ad == null) {
            return "Ad is NULL";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Ad: ");
        sb.append(ad.getAdId());
        sb.append(" / ");
        sb.append(ad.getContentType());
        sb.append(" / ");
        sb.append(ad.getDescription());
        sb.append(" / ");
        sb.append(ad.getSurveyUrl());
        sb.append(" / ");
        sb.append(ad.getTitle());
        sb.append(" / ");
        sb.append(ad.getAdPodInfo());
        return sb.toString();
    }

    private AdErrorEvent.AdErrorListener adErrorListener = new AdErrorEvent.AdErrorListener()
    {
        @Override
        public void onAdError(AdErrorEvent adErrorEvent)
        {
            String errorMessage = adErrorEvent.getError().toString();
            // SDK errors always hide the ad layer and resume content, unless a server-side
            // fallback stream is loaded instead.
            doOnAdError(errorMessage, true);
        }
    };

    private void doOnAdError(String errorMessage, boolean doResume)
    {
        // The started flag is cleared first, so isPluginActive reports false even when content is
        // not resumed.
        mIsAdStarted = false;
        LogManager.error(TAG, "AdEvent-Error: " + errorMessage);
        if (doResume) {
            // Errors from LOG events pass doResume false, so listeners are told but the ad layer
            // stays visible and content is not resumed.
            hideAdsContainer();
        }
        if (isClientSideAds() && mVideoPlayerView != null) {
            mVideoPlayerView.setAdPlaying(false);
        }

        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsError(errorMessage);
        }
        if (isServerSideAds()) {
            // For server-side ads with a fallback URL, the fallback stream is prepared and the
            // method returns, skipping the resume whatever doResume is.
            if (fallbackURL != null) {
                mVideoPlayerContainer.prepareResource(fallbackURL);
                log("AMP/IMAAdsPlugin: FALLBACK URL LOADED:" + fallbackURL);
                Log.e(TAG, "DAI fallback URL loaded: " + fallbackURL);
                return;
            }
        }
        if (doResume) {
            LogManager.error(TAG, "doOnAdError() -> " + errorMessage);
            resumeContentVideo();
        }
    }

    private String buildErrorMessage(Map<String, String> data)
    {
        // Missing keys become empty strings. For example, type "X", errorCode "7" and no
        // errorMessage give the class name followed by " ERROR X (7): ".
        String type = getParam(data, "type");
        String errorCode = getParam(data, "errorCode");
        String errorMessage = getParam(data, "errorMessage");

        return IMAAdsHandler.class.getName() + " ERROR " + type
                + " (" + errorCode + ")"
                + ": " + errorMessage;
    }

    private String getParam(Map<String, String> data, String name)
    {
        String value = data.get(name);
        return value != null ? value : "";
    }

    private void onSkipped()
    {
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdSkipped();
        }
    }

    private void onThirdQuartile()
    {
        for (IAdsComponentListener listener : getListeners()) {
            // Quartile progress codes are 0 for first, 1 for midpoint and 2 for third; onCompleted
            // sends 3.
            listener.onAdsTrackProgress(2);
        }
    }

    private void onMidpoint()
    {
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsTrackProgress(1);
        }
    }

    private void onFirstQuartile()
    {
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsTrackProgress(0);
        }
    }

    private void onResumed()
    {
        mIsAdPlaying = true;
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsResumed();
        }
    }

    private void onPaused()
    {
        mIsAdPlaying = false;
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsPaused();
        }
    }

    private void onAllAdsCompleted()
    {
        if (isClientSideAds()) {
            // Ends ad mode on the player, closes any open request and clears both ad flags before
            // telling listeners the ads ended.
            mVideoPlayerView.setAdPlaying(false);
        }
        isAdRequested = false;
        mIsAdStarted = false;
        mIsAdPlaying = false;
        onEnded();
    }

    private void onEnded()
    {
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsEnded();
        }
    }

    private void onCompleted()
    {
        // Clearing latestAd means a later player event 15 finds no ad and sends no deferred start.
        latestAd = null;
        mIsAdStarted = false;
        mIsAdPlaying = false;
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsTrackProgress(3);
        }
    }

    private void onOtherAdEvent()
    {
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdEvent();
        }
    }

    private void onAdBreakStart()
    {
        LogManager.log(TAG, "onAdBreakStart()");
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdBreakStarted();
        }
    }

    private void onAdBreakEnd()
    {
        LogManager.log(TAG, "onAdBreakEnd()");
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdBreakEnded();
        }
    }

    private void onStarted(Ad ad)
    {
        // For client-side ads, the player view is marked as playing an ad before the flags and
        // listeners are updated.
        if (isClientSideAds()) {
            mVideoPlayerView.setAdPlaying(true);
        }
        if (ad == null) {
            LogManager.log(TAG, "onStarted with a NULL ad, so this *might* be an AdBreakStart instead");
        } else {
            LogManager.log(TAG, "onStarted: " + ad.getAdId() + " and title: " + ad.getTitle());
        }
        // latestAd is stored even when null, and convert(null) then yields null, which is what
        // gets logged and passed on.
        latestAd = ad;
        mIsAdStarted = true;
        mIsAdPlaying = true;
        // The content poster is removed as soon as any ad starts.
        mVideoPlayerContainer.removePoster();
        // Fill the GoogleAdsInfo class regardless the ad name
        GoogleAdsInfo adsData = convert(latestAd);
        LogManager.log(TAG, "onStarted: GoogleAdsInfo " + adsData);
        // With autoplay not yet handled, listeners and the subclass start hook are skipped here;
        // player event 15 sends them later.
        if (autoPlayHandled) {
            for (IAdsComponentListener listener : getListeners()) {
                listener.onAdsStarted(adsData);
            }
            doOnAdStarted(adsData.adId);
        }
        // The loading spinner is hidden once the ad has started.
        showProgressBar(false);
    }

    /**
     * Convert all the ads information (description, title, etc) to a GoogleAdsInfo object
     *
     * @param ad class with ads information
     * @return ads information
     */
    @SuppressWarnings("WeakerAccess")
    protected GoogleAdsInfo convert(Ad ad)
    {
        if (ad == null) {
            return null;
        }

        // A fresh IMAData is used for every conversion, so config values are not carried into the
        // info object.
        IMAData imaData = new IMAData();
        GoogleAdsInfo data = new GoogleAdsInfo(imaData, ad);
        data.adId = ad.getAdId();
        data.name = ad.getTitle();
        // The duration is truncated, so 15.7 seconds becomes 15.
        data.lengthInSeconds = (int) ad.getDuration();
        AdPodInfo podInfo = ad.getAdPodInfo();
        if (podInfo != null) {
            data.adPosition = convert(podInfo);
            data.adBreakTotal = podInfo.getTotalAds();
            data.positionInAdBreak = podInfo.getAdPosition();
            data.adPodMaxDuration = podInfo.getMaxDuration();
        }

        return data;
    }

    private AdPosition convert(AdPodInfo info)
    {
        if (info == null) {
            return AdPosition.PREROLL;
        } else {
            int index = info.getPodIndex();
            // Pod index -1 maps to POSTROLL, 1 and above to MIDROLL, and 0 or any other value to
            // PREROLL.
            if (index == -1) {
                // -1 Indicates a post roll ad.
                return AdPosition.POSTROLL;
            } else if (index >= 1) {
                // [1,n) Indicates a mid roll ad and its position in the schedule. Preroll is position 0.
                return AdPosition.MIDROLL;
            } else {
                // 0 Indicates a pre roll ad.
                return AdPosition.PREROLL;
            }
        }
    }

    private void onContentResumeRequested()
    {
        for (IAdsComponentListener listener : getListeners()) {
            // Listeners are told content is resuming before the resume runs;
            // onContentPauseRequested uses the reverse order, pausing before telling them.
            listener.onResumeContentRequested();
        }
        resumeContentVideo();
    }

    private void onContentPauseRequested()
    {
        pauseContentVideo();
        for (IAdsComponentListener listener : getListeners()) {
            listener.onPauseContentRequested();
        }
    }

    protected void onLoaded(GoogleAdsInfo ad)
    {
        // Shows the ad layer, runs the subclass hook, then gives listeners an AdsCount built from
        // the ad info.
        showAdsContainer();
        startOnLoaded();
        AdsCount countInfo = new AdsCount(ad);
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsLoaded(countInfo);
        }
    }

    private void onTapped()
    {
        LogManager.log(TAG, "TAPPED");
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsTapped();
        }
    }

    private void releaseAdsManager()
    {
        // The ad layer is hidden only when a manager existed and was destroyed here.
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
            hideAdsContainer();
        }
    }

    private void releaseStreamManager()
    {
        if (mAdsManager != null) {
            mAdsManager.destroy();
        }
        mAdsManager = null;
    }

    private void resetContainerFrame()
    {
        // Every child of the container is removed, not only adsMainFrame, so setVideoPlayerView
        // must attach the frame again.
        if (mVideoPlayerContainer != null) {
            mVideoPlayerContainer.removeAllViews();
        }
    }

    @Override
    public boolean isPluginActive()
    {
        // The plugin counts as active from ad start or ad video prepare until completion, all ads
        // completed, or an error.
        return mIsAdStarted;
    }

    @Override
    public boolean isPluginPlaying()
    {
        return mIsAdPlaying;
    }

    @Override
    public void pausePluginContent()
    {
        pauseAd();
    }

    @Override
    public void resumePluginContent()
    {
        resumeAd();
    }

    @SuppressWarnings("WeakerAccess")
    protected void setLiveAssetKey(String liveAssetKey)
    {
        // Each setter also sets the request type, so the last one called decides whether
        // buildStreamRequest builds a LIVE or a VOD request.
        this.liveAssetKey = Utils.requireNonNull(liveAssetKey);
        streamRequestType = LIVE;
        LogManager.log(TAG, "setLiveAssetKey " + liveAssetKey);
    }

    @SuppressWarnings("WeakerAccess")
    protected void setVodContentSourceId(String vodContentSourceId)
    {
        this.vodContentSourceId = Utils.requireNonNull(vodContentSourceId);
        streamRequestType = VOD;
        LogManager.log(TAG, "setVodContentSourceId " + vodContentSourceId);
    }

    @SuppressWarnings("WeakerAccess")
    protected void setVodVideoID(String vodVideoId)
    {
        this.vodVideoId = Utils.requireNonNull(vodVideoId);
        streamRequestType = VOD;
        LogManager.log(TAG, "setVodVideoID " + vodVideoId);
    }

    @SuppressWarnings("WeakerAccess")
    public String getExternalLibVersion()
    {
        return "17.1.2";
    }

    public boolean canPreparePlayback()
    {
        return true;
    }

    protected void initialize()
    {
        // The module version is checked before any SDK object is created.
        Utils.checkModuleVersion(TAG, VERSION);
        // The factory must exist before the stream player and display container are built, and
        // before any loader is created later.
        mImaSdkFactory = ImaSdkFactory.getInstance();
        adsMainFrame = new FrameLayout(context);
        mAdsPlayerHolder = new AdsPlayerHolder(context);
        // The holder receives the tracking callback, which reports ad video prepare, errors and
        // completion, and the playhead listener, which forwards ad positions.
        mAdsPlayerHolder.setCompletionCallback(trackingVideoCallback);
        mAdsPlayerHolder.setPlayheadUpdateMember(iPlayheadUpdate);
        mContentProgressProvider = buildContentProgressProvider();
        VideoStreamPlayer videoStreamPlayer = createVideoStreamPlayer();

        // With the countdown disabled, the stream display container gets a new empty ViewGroup
        // with an empty onLayout that is never added to any view, so the SDK's stream UI does not
        // appear over the player.
        if (disableAdsCountdown) {
            mDisplayContainer = ImaSdkFactory.createStreamDisplayContainer(
                    new ViewGroup(context)
                    {
                        @Override
                        protected void onLayout(boolean b, int i, int i1, int i2, int i3)
                        {

                        }
                    },
                    videoStreamPlayer);
        } else {
            mDisplayContainer = ImaSdkFactory.createStreamDisplayContainer(adsMainFrame,
                    videoStreamPlayer);
        }
    }

    /**
     * Reports the content position, or not ready while no stream duration is known.
     */
    private ContentProgressProvider buildContentProgressProvider()
    {
        return new ContentProgressProvider()
        {
            @Override
            public VideoProgressUpdate getContentProgress()
            {
                // Until a player view reports a positive stream duration, the SDK is told the
                // content time is not ready.
                if (mVideoPlayerView == null || mVideoPlayerView.getStreamDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                long currentPos = mVideoPlayerView.getCurrentPositionPeriodInMillis();
                // A negative position is clamped to 0 before it is reported; the duration is
                // multiplied by 1000 as in the stream player.
                long time = currentPos >= 0 ? currentPos : 0;

                return new VideoProgressUpdate(time, mVideoPlayerView.getStreamDuration() * 1000);
            }
        };
    }

    protected StreamRequest buildStreamRequest()
    {
        StreamRequest request;
        // Any type other than LIVE, including none set, builds a VOD request from the content
        // source id and the video id.
        if (LIVE.equals(streamRequestType)) {
            request = mImaSdkFactory.createLiveStreamRequest(liveAssetKey, null);
        } else {
            request = mImaSdkFactory.createVodStreamRequest(vodContentSourceId, vodVideoId, null);
        }
        // The manifest suffix and ad tag parameters are added to both request kinds.
        request.setManifestSuffix(manifestSuffix);
        request.setAdTagParameters(adParameters);
        return request;
    }

    @SuppressWarnings("WeakerAccess")
    public String[] getAdsMimeType()
    {
        // Defaults lazily to MP4 only, so the rendering settings always get at least one MIME type
        // unless the setter stored null.
        if (mimeType == null) {
            mimeType = new String[]{"video/mp4"};
        }
        return mimeType;
    }

    @SuppressWarnings("WeakerAccess")
    public void setAdsMimeType(String[] mimeType)
    {
        this.mimeType = mimeType;
    }

    @SuppressWarnings("WeakerAccess")
    public void setBitrateKbps(int bitrate)
    {
        this.bitrate = bitrate;
    }

    @SuppressWarnings("WeakerAccess")
    public void setLoadVideoTimeout(int timeout)
    {
        this.videoTimeout = timeout;
    }

    public void enableAdsUI()
    {
        disableAdsUI = false;
    }

    @SuppressWarnings("WeakerAccess")
    public void disableAdsUI()
    {
        disableAdsUI = true;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isAdsCountdownEnabled()
    {
        return !disableAdsCountdown;
    }

    @SuppressWarnings({"SameReturnValue", "WeakerAccess"})
    public boolean isAdPreloadingEnabled()
    {
        return enablePreloading;
    }

    public void enableAdPreloading()
    {
        enablePreloading = true;
    }

    public void disableAdPreloading()
    {
        enablePreloading = false;
    }

    @SuppressWarnings("WeakerAccess")
    public void setCompanionAds(ArrayList<CompanionAd> companionAds)
    {
        // Replaces any earlier slots. Each companion becomes an SDK slot with its container and
        // size.
        companionAdSlots = new ArrayList<>();
        CompanionAdSlot companionAdSlot;
        for (CompanionAd companionAd : companionAds) {
            companionAdSlot = mImaSdkFactory.createCompanionAdSlot();
            companionAdSlot.setContainer(companionAd.getCompanionContainer());
            companionAdSlot.setSize(companionAd.getCompanionWidth(),
                    companionAd.getCompanionHeight());
            companionAdSlots.add(companionAdSlot);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void setVastTimeout(int time)
    {
        vastTimeout = time;
    }

    protected abstract void startOnLoaded();

    protected void createClientSideAdsLoader()
    {
        // The client-side loader is built with whatever mAdsContainer holds when this is called,
        // and it shares the error and loaded listeners with the server-side loader.
        mAdsLoader = mImaSdkFactory.createAdsLoader(context, getImaSdkSettings(), mAdsContainer);
        mAdsLoader.addAdErrorListener(adErrorListener);
        mAdsLoader.addAdsLoadedListener(adsLoadedListener);
    }

    private AdsLoader.AdsLoadedListener adsLoadedListener = new AdsLoader.AdsLoadedListener()
    {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent)
        {
            LogManager.log(TAG, "onAdsManagerLoaded");
            // The subclass picks the manager from the event. Error and ad event listeners are
            // added before init, so no events from init are missed.
            mAdsManager = getManager(adsManagerLoadedEvent);
            mAdsManager.addAdErrorListener(adErrorListener);
            mAdsManager.addAdEventListener(adEventListener);

            AdsRenderingSettings adsRenderingSettings =
                    mImaSdkFactory.createAdsRenderingSettings();
            adsRenderingSettings.setMimeTypes(Arrays.asList(getAdsMimeType()));

            if (videoTimeout != DEFAULT_TIMEOUT) {
                adsRenderingSettings.setLoadVideoTimeout(videoTimeout);
            }
            // The bitrate is always set; the default -1 is passed through as is.
            adsRenderingSettings.setBitrateKbps(bitrate);
            adsRenderingSettings.setDisableUi(disableAdsUI);
            if (enablePreloading) {
                adsRenderingSettings.setEnablePreloading(true);
            }
            if (disableAdsCountdown) {
                // An empty set of UI elements removes the SDK's on-ad UI when the countdown is
                // disabled.
                adsRenderingSettings.setUiElements(Collections.synchronizedSet(new HashSet<>()));
            }
            // Listeners are told ads are initialized only after the manager's init call returns.
            mAdsManager.init(adsRenderingSettings);
            onAdsInitialized();
        }
    };

    protected abstract BaseManager getManager(AdsManagerLoadedEvent adsManagerLoadedEvent);

    protected abstract void doOnAdStarted(String adId);

    protected abstract void doOnAdBreakEnded();

    protected abstract void doOnAdLoaded(Ad ad);

    private String evaluateUrl(String url)
    {
        // Finds every #{...} placeholder whose body holds letters, digits, underscores, dots or
        // parentheses, and replaces it with evaluateExpression of that body. For example,
        // "a=#{now}" becomes "a=" followed by the current time in milliseconds.
        Pattern pattern = Pattern.compile("(\\#\\{)([a-zA-Z0-9_()\\.]+)(\\})");
        Matcher matcher = pattern.matcher(url);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(buffer, evaluateExpression(matcher.group(2)));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    private String evaluateExpression(String expression)
    {
        String result = "";
        // The wrapper check removes the function name and every ")" in the expression, so
        // "encodeURIComponent(app.name)" is looked up as "app.name".
        boolean encodeURI = expression.indexOf("encodeURIComponent(") >= 0;
        if (encodeURI) {
            expression = expression.replace("encodeURIComponent(", "").replace(")", "");
        }
        if (expression.equals("now")) {
            result = String.valueOf(new Date().getTime());
        } else if (expression.startsWith("player.mode")) {
            result = "Android SDK";
        } else if (expression.startsWith("player.version")) {
            result = "Akamai Android SDK " + VERSION + " player";
        } else if (expression.startsWith("app.name")) {
            result = Utils.getApplicationName(context);
        } else if (expression.startsWith("media.")) {
            MediaResource mediaResource = mVideoPlayerView.getMediaResource();
            if (mediaResource != null) {
                if (expression.startsWith("media.title")) {
                    result = mediaResource.getTitle();
                } else {
                    result = FeedParser.getStringPropertyByPath(expression, mediaResource);
                    if (result != null && result.length() == 0) {
                        result = "-";
                    }
                }
            }
        }
        // Unrecognised expressions keep the empty starting result and so expand to nothing. Every
        // result is then URI-encoded.
        result = encodeURI(result != null ? result : expression, encodeURI);
        return result;
    }

    private String encodeURI(String value, boolean doEncode)
    {
        // Uri.encode runs on every value. Wrapped values are encoded a second time by escaping
        // each "%", so a space becomes %20 and then %2520.
        String result = Uri.encode(value);
        if (doEncode) {
            result = result.replace("%", "%25");
        }
        return result;
    }

    /**
     * Drops null entries from the listeners before handing them out.
     *
     * @return listeners set
     */
    private Listeners<IAdsComponentListener> getListeners()
    {
        mListeners.remove(null);
        return mListeners;
    }

    protected void reportInvalid(String tag, String value)
    {
        LogManager.error(tag, value + " is not valid for " + tag);
    }

    protected void createServerSideAdsLoader()
    {
        // Uses the stream display container built in initialize(), which depends on the countdown
        // setting.
        mAdsLoader = mImaSdkFactory.createAdsLoader(context, getImaSdkSettings(), mDisplayContainer);
        mAdsLoader.addAdErrorListener(adErrorListener);
        mAdsLoader.addAdsLoadedListener(adsLoadedListener);
    }

    @SuppressWarnings("WeakerAccess")
    public AdProgressChecker getAdProgressChecker()
    {
        return adProgressChecker;
    }

    protected void extractMetadata()
    {
        // Default does nothing, possibly overridden by subclasses if needed
    }

    private void onAdsInitialized()
    {
        for (IAdsComponentListener listener : getListeners()) {
            listener.onAdsInitialized();
        }
    }

    protected void addVideoStreamPlayerCallback(VideoStreamPlayer.VideoStreamPlayerCallback callback)
    {
        // Default does nothing, possibly overridden by subclasses if needed
    }

    protected void removeVideoStreamPlayerCallback(VideoStreamPlayer.VideoStreamPlayerCallback callback)
    {
        // Default does nothing, possibly overridden by subclasses if needed
    }

    private final IPlayheadUpdate iPlayheadUpdate = new IPlayheadUpdate()
    {
        @Override
        public void onPlayheadUpdate(final int playheadSec)
        {
            // Each ad playhead update from the holder is forwarded to every listener as whole
            // seconds.
            for (IAdsComponentListener listener : getListeners()) {
                listener.onAdsPlayheadUpdate(playheadSec);
            }
        }
    };

    /**
     * Cleared on player event 11. It is protected so subclasses can read and set it.
     */
    protected boolean missedCuePoint = false;

    private final AdsVideoView.TrackingVideoCallback trackingVideoCallback = new AdsVideoView.TrackingVideoCallback()
    {
        @Override
        public void onComplete()
        {
            LogManager.log("Url Options", "AdEvent On Complete");
        }

        @Override
        public void onVideoPrepared()
        {
            // Preparing the ad video counts as loaded, so the timeout handler will not interrupt
            // after this.
            mIsAdStarted = true;
            mIsAdPlaying = true;
            mAdsLoaded = true;
            showProgressBar(false);
            // The ad video is resized once it is prepared.
            mAdsPlayerHolder.resizeVideo();
            // Hold a preroll until autoplay has been handled
            if (convert(latestAd).adPosition == AdPosition.PREROLL && !autoPlayHandled) {
                pauseAd();
            }
        }

        @Override
        public void onVideoError()
        {
            // An ad video error resumes content without telling listeners about an error.
            resumeContentVideo();
        }
    };

    private AdEvent.AdEventListener adEventListener = new AdEvent.AdEventListener()
    {
        @Override
        public void onAdEvent(AdEvent adEvent)
        {
            if (mAdsInterrupted) {
                // Ignore events once the timeout has interrupted the ads
                return;
            }
            // Any event that gets this far cancels the pending timeout and marks the ads as
            // loaded.
            timeOutHandler.removeMessages(0);
            mAdsLoaded = true;
            AdEvent.AdEventType type = adEvent.getType();
            Ad ad = adEvent.getAd();
            LogManager.log(TAG, "onAdEvent: " + type + " / " + adToString(ad) + " / AdData: " + adEvent.getAdData());

            switch (type) {
                case STARTED:
                    if (isClientSideAds()) {
                        // Break start is derived from the pod position only for client-side ads;
                        // server-side breaks arrive through AD_BREAK_STARTED and the stream
                        // player.
                        checkFirstAdsStart(adEvent);
                    }
                    onStarted(ad);
                    break;
                case SKIPPED:
                    onSkipped();
                    // falls through: a skipped ad is handled as completed
                case COMPLETED:
                    log("AMP/IMAAdsPlugin: Fourth quartile finished");
                    onCompleted();
                    if (isClientSideAds()) {
                        // Only client-side ads close the pod on the last completion; server-side
                        // ones wait for AD_BREAK_ENDED.
                        checkAllAdsCompleted(adEvent);
                    }
                    break;
                case AD_BREAK_STARTED:
                    onAdBreakStart();
                    break;
                case AD_BREAK_ENDED:
                    // The ad flags and the pending request are cleared before listeners are told
                    // the break ended.
                    onAllAdsCompleted();
                    onAdBreakEnd();
                    break;
                case AD_PROGRESS:
                    String adId = (ad == null) ? "NULL AD " : ad.getAdId();
                    String logStream = onAdProgress(adId);
                    log(logStream);
                    break;
                case FIRST_QUARTILE:
                    log("AMP/IMAAdsPlugin: First quartile finished");
                    onFirstQuartile();
                    break;
                case MIDPOINT:
                    log("AMP/IMAAdsPlugin: midpoint (Second Quartile finished)");
                    onMidpoint();
                    break;
                case THIRD_QUARTILE:
                    log("AMP/IMAAdsPlugin: Third quartile finished");
                    onThirdQuartile();
                    break;
                case PAUSED:
                    onPaused();
                    break;
                case RESUMED:
                    onResumed();
                    break;
                case ALL_ADS_COMPLETED:
                    break;
                case LOG:
                    Map<String, String> data = adEvent.getAdData();
                    String errorMessage = buildErrorMessage(data);
                    // LOG events are reported to listeners as errors without hiding the ad layer
                    // or resuming content.
                    doOnAdError(errorMessage, false);
                    break;
                case CONTENT_PAUSE_REQUESTED:
                    onContentPauseRequested();
                    break;
                case CONTENT_RESUME_REQUESTED:
                    onContentResumeRequested();
                    break;
                case LOADED:
                    // Stores the loaded ad so later conversions can use it, then runs the subclass
                    // load hook.
                    latestAd = ad;
                    doOnAdLoaded(latestAd);
                    break;
                case TAPPED:
                    onTapped();
                    break;
                default:
                    log("AMP/IMAAdsPlugin: " + type);
                    break;
            }
        }
    };

    /**
     * A Handler built with no arguments uses the looper of the thread that constructs this handler
     * object, so handleMessage runs on that thread.
     */
    private Handler timeOutHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // If ads are not loaded, stop the ad manager and restart playback of the main video stream
            if (!mAdsLoaded) {
                LogManager.log("Url Options", "AdEvent - Timeout - Starting video playback");
                // Once interrupted, the ad player is stopped and all later SDK events are ignored
                // until the next requestAd.
                mAdsInterrupted = true;
                mAdsPlayerHolder.stop();
                // Content resumes only if the player is paused and not playing, which leaves a
                // player that is already running as it is.
                if (!mVideoPlayerView.isPlaying() && mVideoPlayerView.isPaused()) {
                    resumeContentVideo();
                }
            }
            super.handleMessage(msg);
        }
    };
}
