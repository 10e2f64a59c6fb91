/*
 * Converts player and ad callbacks into overridable track* hooks for an analytics reporter,
 * keeping the playback state those hooks need. setVideoPlayerView registers the player listener
 * and then calls init(); resetVideoPlayerView only registers it and turns off the playback-start
 * hooks. Integer event types arriving at onPlayerEvent update the shared fields (mPlaying, isLive,
 * latestReportedPositionSeconds, currentTimeInMillis) and then call the matching hook. The ad
 * listener is only exposed through getiAdsComponentListener, and this class never registers it;
 * its adStarted and adBreakStarted flags let missing end events be sent before content resumes.
 * Release or destroy detaches the view and can run cleanup() on a background thread.
 */
package com.akamai.amp.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.cast.OTTDevice;
import com.akamai.amp.config.Config;
import com.akamai.amp.config.data.GenericData;
import com.akamai.amp.media.IPlayerEventsListener;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The AnalyticsTracker abstract class defines methods and inner mechanism for reporting video events from AMP.
 * Designed for dedicated implementation.
 * This abstract class separates the logic of reporting video events from AMP VideoPlayerView.
 */
public abstract class AnalyticsTracker<T extends AnalyticsTrackerData> implements BaseTracker {
    private static final String LOG_TAG = "AnalyticsTracker";

    /**
     * Data to be used when reporting
     */
    protected T data;

    /**
     * If false, the next position update triggers trackInit()
     */
    protected boolean isSessionInitialized = false;

    /**
     * True when the tracker reports events for multiple videos
     */
    protected boolean multiInstance = false;

    /**
     * When false, play-requested, prepared and playback-started events are ignored;
     * resetVideoPlayerView sets it false and no method here sets it back to true.
     */
    protected boolean trackPlaybackInit = true;

    /**
     * Null until a view is attached and again after removeFromPlayerListeners; position, owner and
     * playhead methods fall back to defaults while it is null.
     */
    protected VideoPlayerView mVideoPlayerView;
    /**
     * Set on the first playback-started event and cleared by the ended and stop events; it blocks
     * repeated trackStartPlaying calls and gates rebuffering reports.
     */
    private boolean mPlaying = false;

    /**
     * Whether reporting is enabled
     */
    protected boolean mEnabledReporting = true;

    /**
     * Last reported playhead position in seconds; -1 when nothing has been reported yet
     */
    protected int latestReportedPositionSeconds = -1;

    /**
     * This field will be true if provided stream is type of live stream
     */
    protected boolean isLive = false;

    /**
     * Cached on position-update, ended and release events; getCurrentPositionInMillis returns it
     * once no view is attached, so the last known position survives detaching.
     */
    protected int currentTimeInMillis = 0;

    protected static final long NOT_REPORTED = -1;
    protected static final String UNKNOWN_VERSION = "UNKNOWN_VERSION";

    /**
     * Stream duration, updated when playback starts.
     */
    protected int duration = 0;

    /**
     * Tri-state flags: null means no open ad or an end that was sent on the ad's behalf, true
     * means started and not yet ended, and false means ended normally.
     */
    protected Boolean adStarted = null;
    protected Boolean adBreakStarted = null;
    protected Boolean adErrorHappened = null;

    /**
     * Instantiates a new AnalyticsTracker
     * @param data Video data for proper reporting; loaded from config when null
     */
    public AnalyticsTracker(T data, String module, String version) {
        Utils.checkModuleVersion(module, version);
        setData(data);
    }

    /**
     * The data is set before the view is attached, so the init() run by setVideoPlayerView can
     * rely on it; init() therefore runs inside this constructor, before any subclass field
     * initializers have executed.
     */
    public AnalyticsTracker(VideoPlayerView v, T data, String module, String version) {
        Utils.checkModuleVersion(module, version);
        setData(data);
        setVideoPlayerView(v);
    }

    /**
     * state must be non-null, because it is unboxed into the primitive flag.
     */
    public void enableReporting(Boolean state) {
        mEnabledReporting = state;
    }

    public boolean isReportingEnabled() {
        return mEnabledReporting;
    }

    public IPlayerEventsListener getiPlayerEventsListener() {
        return iPlayerEventsListener;
    }

    public IAdsComponentListener getiAdsComponentListener() {
        return iAdsComponentListener;
    }

    /**
     * When true, release events detach without running cleanup, and background or foreground
     * events are not forwarded.
     */
    public void setMultiInstance(boolean state) {
        multiInstance = state;
    }

    /**
     * Resetting the last reported position to -1 makes the next position update always report,
     * even if it falls in the same second as before. The call then goes on to trackPlayEvent.
     */
    public void trackStartPlaying(int videoDurationSeconds, boolean isLiveStream, String streamUrl) {
        isLive = isLiveStream;
        latestReportedPositionSeconds = -1;
        trackPlayEvent();
    }

    public void trackError(String error) {
        Log.e(LOG_TAG, "trackError: " + error);
    }

    /**
     * Always clears state, whatever multiInstance says, unlike onDestroy, which keeps state for
     * multi-instance trackers.
     */
    public void trackOnDestroy() {
        doDestroy(true);
    }

    public void trackAdsError(String error) {
        Log.e(LOG_TAG, "ADS Error: " + error);
    }

    /**
     * Reached from the release-player event; whether cleanup runs depends on multiInstance.
     */
    public void onDestroy() {
        LogManager.error(LOG_TAG, "onDestroy()");
        destroy();
    }
    /**
     * Attaches the tracker to the given player view and initializes it.
     * @param p player view to listen to
     */
    public void setVideoPlayerView(VideoPlayerView p) {
        // The listener is registered before init(), so init sees the new view. With a null p the
        // registration is skipped, but init still runs against whatever view was kept before,
        // possibly null.
        doSetVideoPlayerView(p);
        init();
    }
    /**
     * Attaches the tracker to the given player view without tracking playback initialization.
     * @param p player view to listen to
     */
    public void resetVideoPlayerView(VideoPlayerView p) {
        // Unlike setVideoPlayerView, init() is not called, and the playback-start hooks stay off
        // from here on.
        doSetVideoPlayerView(p);
        trackPlaybackInit = false;
    }

    public void removeFromPlayerListeners() {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.removeEventsListener(getiPlayerEventsListener());
        }
        // The view is cleared even if it was already null; afterwards getOwner returns null and
        // getPlayheadPosition returns -1.
        mVideoPlayerView = null;
    }

    public Context getOwner() {
        if (mVideoPlayerView == null) {
            return null;
        }
        return mVideoPlayerView.getContext();
    }

    public void setData(T data) {
        if (data == null) {
            // Config must be loaded first or this throws. The base loadDataFromConfig returns
            // null, so unless a subclass overrides it, passing null always ends in
            // IllegalStateException.
            checkConfigModelIsInitialized();
            this.data = loadDataFromConfig();
            if (this.data == null) {
                throw new IllegalStateException("The analytics data was not provided");
            }
        } else {
            this.data = data;
        }
    }

    public T getData() {
        return this.data;
    }

    private void destroy() {
        doDestroy(!multiInstance);
    }

    private void doDestroy(boolean clearState) {
        // The listener is removed before cleanup is queued, so no player events reach the tracker
        // while cleanup runs on the background AsyncTask executor.
        removeFromPlayerListeners();
        if (clearState) {
            AsyncTask.execute(this::cleanup);
        }
    }

    private void doSetVideoPlayerView(VideoPlayerView p) {
        // A null view is logged and ignored, and the view attached before stays attached and
        // registered. Attaching a new view does not unregister the listener from the old one.
        if(null == p) {
            LogManager.error(LOG_TAG, "setVideoPlayerView: VideoPlayerView is NULL()");
            return;
        }
        mVideoPlayerView = p;
        mVideoPlayerView.addEventsListener(getiPlayerEventsListener());
    }

    /**
     * @return data loaded from config, or null when not available
     */
    protected T loadDataFromConfig() {
        return null;
    }

    /**
     * @throws IllegalStateException if config is not initialized
     */
    protected void checkConfigModelIsInitialized() {
        // Fails in two separate ways: config is missing, or config exists but is not loaded yet.
        Config config = Config.getConfig();
        if (config == null) {
            throw new IllegalStateException(Config.class.getName() + " is null");
        }
        if (!config.configLoaded) {
            throw new IllegalStateException("com.akamai.model.Config has not been loaded");
        }
    }

    protected void addValue(String key, String value, Map<String, String> data) {
        // Null keys and null values are dropped, so the target map never gets null entries; an
        // existing key is overwritten.
        if (key != null && value != null) {
            data.put(key, value);
        }
    }

    protected void moveValues(GenericData src, Map<String, String> dest) {
        // Reads entries from src's getValues map and copies every non-null pair; src itself is not
        // modified here.
        Map<String, String> metadata = src.getValues();
        Set<String> keys = metadata.keySet();
        for (String key : keys) {
            addValue(key, metadata.get(key), dest);
        }
    }

    protected void addValues(GenericData src, Map<String, String> dest) {
        // Unlike moveValues, this walks the getAllMetadata key set and looks each value up through
        // getValue.
        Set<String> keys = src.getAllMetadata();
        for (String key : keys) {
            addValue(key, src.getValue(key), dest);
        }
    }

    /**
     * Logs under the caller's tag and then writes defaultValue into src for each missing field, so
     * src is changed. Example: with mandatory {title, id} and only title set, id is added with
     * defaultValue. With nothing missing, nothing is logged or added.
     */
    protected void checkMissingMandatoryValues(GenericData src, String tag, String defaultValue) {
        Set<String> missingValues = getMissingMandatoryValues(src);
        if (!missingValues.isEmpty()) {
            Log.e(tag, "ERROR: Missing mandatory field(s): " + missingValues);
        }

        //add missing mandatory fields with default value
        addMissingMandatoryValuesWithDefault(src, defaultValue, missingValues);
    }

    private void addMissingMandatoryValuesWithDefault(GenericData src, String defaultValue, Set<String> missingFields) {
        for (String field : missingFields) {
            src.addValue(field, defaultValue);
        }
    }

    private Set<String> getMissingMandatoryValues(GenericData src) {
        Set<String> missingMandatoryFields = new HashSet<>();
        Set<String> mandatoryFields = src.getMandatoryMetadata();
        for (String field : mandatoryFields) {
            // Only a null value counts as missing.
            if (src.getValue(field) == null) {
                missingMandatoryFields.add(field);
            }
        }
        return missingMandatoryFields;
    }

    protected String evaluateJs(String value) {
        Config config = Config.getConfig();
        if (config == null) {
            // With no config the input comes back unchanged; otherwise the config's validation
            // result is returned.
            return value;
        }

        return config.validateJSExpression(value);
    }

    protected String str(Object obj) {
        // A null argument gives the string "null", as String.valueOf(Object) does.
        return String.valueOf(obj);
    }

    /**
     *
     * @return current position of current video playback timeline in milliseconds
     */
    protected int getCurrentPositionInMillis() {
        if (mVideoPlayerView != null) {
            // The timeline position is in whole seconds, so a position of 125 gives 125000.
            // Sub-second precision is lost, and the int multiplication overflows past about
            // 2,147,483 seconds.
            return mVideoPlayerView.getCurrentTimelinePosition() * 1000;
        }
        return currentTimeInMillis;
    }

    /**
     * Playhead in seconds
     * @return playhead position in seconds, or -1 when no player view is set
     */
    @Override
    public long getPlayheadPosition() {
        if(mVideoPlayerView == null) {
            return -1;
        }
        if (isLive) {
            return getPlayheadPositionForLive();
        }

        // For non-live streams this is the last second reported through position updates. It is -1
        // after any reset: start, resume, ad start, ad resume or foreground.
        return this.latestReportedPositionSeconds;
    }

    //function to be overriden by trackers that report a live playhead
    protected long getPlayheadPositionForLive() {
        return -1;
    }

    /**
     * Called in background when the tracker is destroyed; override to release resources.
     */
    public void cleanup() {
    }

    //Public methods that controller can use if needed
    public void setContentLabels(Map<String, String> map) {}
    public void setAdLabels(Map<String, String> map) {}
    public void setContentLabel(String key, String value) {}
    public void setAdLabel(String key, String value) {}

    /**
     * Empty hooks; a subclass overrides only the events it reports, and the listeners below call
     * them.
     */
    public void trackVideoLoad() {}
    public void trackInit() {}
    public void trackOnStart(String url) {}
    public void trackSeekStarted() {}
    public void trackSeekComplete() {}
    public void trackStartRebuffering() {}
    public void trackStopRebuffering() {}
    public void trackPauseEvent() {}
    public void trackResumeEvent() {}
    public void trackABR() {}
    public void trackPlayEvent() {}
    public void trackPositionUpdate(long seconds) {}
    public void trackStopPlaying() {}
    public void trackFinish() {}
    public void trackPlayRequestedEvent() {}
    public void trackFullScreen() {}
    public void trackSizeChange() {}
    public void trackLogicalPauseIsComing() {}
    public void trackLogicalResumeIsComing() {}
    public void trackSendToBackground() {}
    public void trackSendToForeground() {}

    public void trackDeviceConnected(OTTDevice device) {}

    public void trackDeviceDisconnected() {}

    public void trackPlaybackStalled() {}

    public void trackSubtitlesEnabled() {}

    public void trackSubtitlesDisabled() {}

    /**
     * Ad hooks, called from iAdsComponentListener after its flags are updated.
     */
    public void trackAdsStarted(AdsInfo adInfo) {}
    public void trackAdsResumed() {}
    public void trackAdsEnded() {}
    public void trackAdsTrackProgress(int positionInMilliSeconds) {}
    public void trackOnAdSkipped() {}
    public void trackOnAdRequest() {}
    public void trackAdsPaused() {}
    public void trackPauseContentRequested() {}
    public void trackResumeContentRequested() {}
    public void trackAdBreakStart() {}
    public void trackAdBreakEnd() {}
    public void trackAdsPlayheadUpdate(int playheadPositionInSeconds) {}
    public void trackPresetChanges(String value) {}
    public void trackFontChanges(String value) {}
    public void trackTextStyleChanges(String value) {}
    public void trackScreenPositionChanges(String value) {}
    public void trackFontColorChanges(int value) {}
    public void trackBackgroundColorChanges(int value) {}
    public void trackWindowColorChanges(int value) {}
    public void trackTextSizeChanged(int value) {}
    public void trackScrollingChanges(String value) {}
    public void trackAdsLoaded(AdsCount adsCount) {}
    public void trackOnAllPostrollsEnded() {}

    /**
     * Ends are sent through the listener itself, so the normal flag logic runs and trackAdsEnded
     * or trackAdBreakEnd fires. The flag is then set to null. Only starts still marked true are
     * closed, so calling this twice sends nothing the second time.
     */
    private void trackMissingAdEndEvents() {
        if (adStarted != null && adStarted) {
            LogManager.log(LOG_TAG, "adStarted, artificially invoking iAdsComponentListener.onAdsEnded()");
            iAdsComponentListener.onAdsEnded();
            adStarted = null;
        }
        if (adBreakStarted != null && adBreakStarted) {
            LogManager.log(LOG_TAG, "adBreakStarted, artificially invoking iAdsComponentListener.onAdBreakEnded()");
            iAdsComponentListener.onAdBreakEnded();
            adBreakStarted = null;
        }
    }

    /**
     * Every event type, known or unknown, returns true; types with no case do nothing.
     */
    private IPlayerEventsListener iPlayerEventsListener = new IPlayerEventsListener() {
        @Override
        public boolean onPlayerExtendedEvent(int type, int value1, int value2) {
            // Extended events with values are ignored here.
            return true;
        }

        @Override
        public boolean onPlayerEvent(int type) {
            switch (type) {
                case 0: { //PlayerEvents.PLAYER_EVENT_TYPE_POSITION_UPDATE
                    currentTimeInMillis = getCurrentPositionInMillis();
                    //no position updates for live videos
                    if (mVideoPlayerView != null && !isLive) {
                        // Integer division truncates, so 125900 ms becomes 125 s. Further updates
                        // within the same second are skipped, so trackPositionUpdate sees each
                        // whole second at most once until a reset to -1.
                        int currentPlayheadInSeconds = currentTimeInMillis / 1000;
                        // Negative positions are never reported.
                        boolean validPlayhead = currentPlayheadInSeconds >= 0 && currentPlayheadInSeconds != latestReportedPositionSeconds;
                        if (validPlayhead) {
                            latestReportedPositionSeconds = currentPlayheadInSeconds;
                            trackPositionUpdate(latestReportedPositionSeconds);
                        } else {
                            LogManager.log(LOG_TAG, "PLAYER_EVENT_TYPE_POSITION_UPDATE " + "!validPlayhead current: " + currentPlayheadInSeconds + ", latest: " + latestReportedPositionSeconds);
                        }
                    }

                    // Nothing in this class sets isSessionInitialized, so trackInit and trackABR
                    // repeat on every position update until a subclass sets it true. This check
                    // also runs for live streams and with no view attached.
                    if (!isSessionInitialized) {
                        trackInit();
                        trackABR();
                    }
                    break;
                }
                case 2: { // playback ended
                    // The position is captured before trackFinish so the hook can read it.
                    // mPlaying is cleared afterwards so a later start event is reported again.
                    currentTimeInMillis = getCurrentPositionInMillis();
                    trackFinish();
                    mPlaying = false;
                } break;
                case 4: // playback error
                    String lastHTTPError;
                    final int errorCode = mVideoPlayerView.getLastErrorCode();
                    final int lastHttpErrorCode = mVideoPlayerView.getLastHttpErrorCode();
                    // Both codes come from the attached view; trackError only logs the message
                    // unless overridden.
                    lastHTTPError = "Error code: " + errorCode + ", last HTTP code: " + lastHttpErrorCode;
                    trackError(lastHTTPError);
                    break;
                case 3: { // playback started
                    String streamURL = "";
                    // Duration, URL and live flag are refreshed on every start event, even when
                    // the start is not reported again. isLive must be current before
                    // trackStartPlaying, which assigns it once more.
                    if (mVideoPlayerView != null) {
                      duration = mVideoPlayerView.getTimelineDuration();
                      streamURL = mVideoPlayerView.getStreamUrl();
                      isLive = mVideoPlayerView.isLive();
                    }
                    // Only the first start after attaching, or after an ended or stop event, calls
                    // trackStartPlaying; repeated start events while playing are ignored.
                    if (mPlaying == false && trackPlaybackInit) {
                        mPlaying = true;
                        latestReportedPositionSeconds = -1;
                        trackStartPlaying(duration, isLive, streamURL);
                    }
                    break;
                }
                case 22: // play requested
                    if (trackPlaybackInit) {
                        trackPlayRequestedEvent();
                    }
                    break;
                case 23: //PlayerEvents.PLAYER_EVENT_TYPE_RELEASE_PLAYER
                    // The position must be captured before onDestroy detaches the view; afterwards
                    // getCurrentPositionInMillis can only return the cached value.
                    currentTimeInMillis = getCurrentPositionInMillis();
                    onDestroy();
                    break;
                case 15: // closes pending ad events and reports resume
                    // The reset lets the first position update after resuming report even if it
                    // matches the last second, and any open ad or ad break is closed first.
                    latestReportedPositionSeconds = -1;
                    trackMissingAdEndEvents();
                    trackResumeEvent();
                    break;
                case 27: //PlayerEvents.PLAYER_EVENT_TYPE_LOGICAL_PAUSE_IS_COMING
                    trackLogicalPauseIsComing();
                    break;
                case 26: //PlayerEvents.PLAYER_EVENT_TYPE_LOGICAL_RESUME_IS_COMING
                    trackLogicalResumeIsComing();
                    break;
                  case 17: // app sent to background
                    if (!multiInstance) {
                        trackSendToBackground();
                    }
                    break;
                  case 18: // app back in foreground
                    if (!multiInstance) {
                        // The position is reset so that playback after returning to the foreground
                        // reports a position right away.
                        latestReportedPositionSeconds = -1;
                        trackSendToForeground();
                    }
                    break;
                case 33: // playback stalled
                    trackPlaybackStalled();
                    break;
                case 31: //PlayerEvents.PLAYER_EVENT_TYPE_SUBTITLES_ENABLED
                    trackSubtitlesEnabled();
                    break;
                case 32: //PlayerEvents.PLAYER_EVENT_TYPE_SUBTITLES_DISABLED
                    trackSubtitlesDisabled();
                    break;
                case 13: //PlayerEvents.PLAYER_EVENT_TYPE_SIZE_CHANGE
                    trackSizeChange();
                    break;
                case 8: //PlayerEvents.PLAYER_EVENT_TYPE_BITRATE_CHANGE
                    trackABR();
                    break;
                case 12: //PlayerEvents.PLAYER_EVENT_TYPE_FULL_SCREEN
                    trackFullScreen();
                    // also reported as a logical resume
                    trackLogicalResumeIsComing();
                    break;
                case 21: //PlayerEvents.PLAYER_EVENT_TYPE_STOP
                    trackStopPlaying();
                    // Clearing mPlaying lets a later start event call trackStartPlaying again.
                    mPlaying = false;
                    break;
                case 16: //PlayerEvents.PLAYER_EVENT_TYPE_PAUSE
                    trackPauseEvent();
                    break;
                case 5: //PlayerEvents.PLAYER_EVENT_TYPE_START_BUFFERING
                    // Buffering is reported only while playing, so buffering before the first
                    // start event is never reported as rebuffering.
                    if (mPlaying) {
                        trackStartRebuffering();
                    }
                    break;
                case 6: //PlayerEvents.PLAYER_EVENT_TYPE_FINISH_BUFFERING
                    if (mPlaying) {
                        trackStopRebuffering();
                    }
                    break;
                case 9: //PlayerEvents.PLAYER_EVENT_TYPE_VIDEOVIEW_PREPARED
                    if (trackPlaybackInit) {
                        trackVideoLoad();
                    }
                    break;
                case 19: //PlayerEvents.PLAYER_EVENT_TYPE_SEEK_STARTED
                    trackSeekStarted();
                    break;
                case 11: //PlayerEvents.PLAYER_EVENT_TYPE_SEEK_COMPLETE
                    trackSeekComplete();
                    break;
            }
            return true;
        }
    };

    /**
     * Called by setVideoPlayerView, including from the constructor that takes a view.
     */
    public abstract void init();
    public abstract String getExternalLibVersion();

    /**
     * Holds the ad flags and forwards ad callbacks to the ad hooks; callbacks without a hook are
     * no-ops.
     */
    private IAdsComponentListener iAdsComponentListener = new IAdsComponentListener() {
        @Override
        public void onListenerRegistered() {
        }

        @Override
        public void onAdsInitialized() {
        }

        @Override
        public void onAdsError(String message) {
            Log.e(LOG_TAG, "ADS Error: " + message);
            // adErrorHappened is set on an error and cleared again at the next ad start.
            adErrorHappened = true;
            trackAdsError(message);
        }

        @Override
        public void onAdsLoaded(AdsCount adsCount) {
            trackAdsLoaded(adsCount);
        }

        @Override
        public void onAdsTapped() {
        }

        @Override
        public void onAdsStarted(AdsInfo adInfo) {
            adStarted = true;
            adErrorHappened = false;
            // The reset makes the first content position after the ad report even if it equals the
            // second reported before the ad.
            latestReportedPositionSeconds = -1;
            trackAdsStarted(adInfo);
        }

        @Override
        public void onAdsPaused() {
            trackAdsPaused();
        }

        @Override
        public void onAdsResumed() {
            latestReportedPositionSeconds = -1;
            trackAdsResumed();
        }

        @Override
        public void onAdsEnded() {
            // An end with no open start, or a duplicate end, is ignored, including ends already
            // sent by trackMissingAdEndEvents, which leave the flag null.
            if (adStarted != null && adStarted) {
                adStarted = false;
                trackAdsEnded();
            }
        }

        @Override
        public void onAdBufferingStarted() {
        }

        @Override
        public void onAdBufferingEnded() {
        }

        @Override
        public void onAdBreakStarted() {
            // Set to true on each break start, so two starts in a row still need only one end to
            // close.
            adBreakStarted = true;
            trackAdBreakStart();
        }

        @Override
        public void onAdBreakEnded() {
            // An end is forwarded only while a break is open, so duplicate break ends are dropped.
            if (adBreakStarted != null && adBreakStarted) {
                adBreakStarted = false;
                trackAdBreakEnd();
            }
        }

        @Override
        public void onAllPostrollsEnded() {
            trackOnAllPostrollsEnded();
        }

        @Override
        public void onAdEvent() {
        }

        @Override
        public void onAdsTrackProgress(int adPositionInMilliseconds) {
            trackAdsTrackProgress(adPositionInMilliseconds);
        }

        @Override
        public void onAdSkipped() {
            trackOnAdSkipped();
        }

        @Override
        public void onAdRequest() {
            trackOnAdRequest();
        }

        @Override
        public void onPauseContentRequested() {
            trackPauseContentRequested();
        }

        @Override
        public void onResumeContentRequested() {
            // Open ad and break ends are sent first, so a subclass sees ad end, then break end,
            // then the content resume, in that order.
            trackMissingAdEndEvents();
            trackResumeContentRequested();
        }

        @Override
        public void onAdsPlayheadUpdate(int playheadPositionInSeconds) {
            trackAdsPlayheadUpdate(playheadPositionInSeconds);
        }
    };
}
