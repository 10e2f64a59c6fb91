/*
 * Translates player and ad callbacks into calls on a Comscore StreamingAnalytics instance, and
 * keeps the state needed to decide when a play, pause, buffer, seek or end notification should be
 * sent. init creates the StreamingAnalytics object, but only after
 * ComscoreStreamsense.onApplicationCreate has set appInitDone. The playback session itself is
 * created later, by the first play that goes through doTrackPlayEvent. Flags such as
 * sessionStarted, prerollExpected and the logical pause/resume markers hold back notifications,
 * and setMetadata switches between the ad and content metadata objects. The StreamingAnalytics
 * field and the user consent are static, so all handler instances share them, and cleanup on any
 * instance clears the shared analytics instance.
 */
package com.akamai.amp.analytics.comscorestreamsense;

import com.akamai.amp.ads.AdPosition;
import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.analytics.AnalyticsTracker;
import com.akamai.amp.config.Config;
import com.akamai.amp.config.data.streamsense.StreamsenseData;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.AMPLibraryInfo;
import com.akamai.amp.utils.LogManager;
import com.comscore.Analytics;
import com.comscore.streaming.AdvertisementMetadata;
import com.comscore.streaming.AssetMetadata;
import com.comscore.streaming.ContentMetadata;
import com.comscore.streaming.StreamingAnalytics;

import java.util.HashMap;
import java.util.Map;

public class StreamsenseEventsHandler extends AnalyticsTracker<StreamsenseData> implements AmpComscoreStreamsenseAnalyticsTracker
{
    private static final String LOG_TAG = "StreamsenseEventsHandler";
    private static final String VERSION = "9.10.1";
    /**
     * Shared by all instances: a later init replaces it and any cleanup sets it to null. Every
     * method that calls into it checks it for null first and returns without notifying.
     */
    private static StreamingAnalytics streamingAnalytics;
    /**
     * Label key for the consent value, used both in the initial publisher persistent labels and in
     * later updates through notifyLabelChange.
     */
    private static final String USER_CONSENT_LABEL = "cs_ucfr";

    // Comscore media type codes for each ad position
    private static final Map<AdPosition, Integer> ampToComscoreAdType = new HashMap<AdPosition, Integer>()
	{{
	    put(AdPosition.PREROLL, 211);
	    put(AdPosition.MIDROLL, 212);
	    put(AdPosition.POSTROLL, 213);
	}};

    /**
     * Static and written by both buildUserConsentPersistentLabels (during app init) and
     * setUserConsent, so getUserConsent returns whichever of the two ran last, for every instance.
     */
    private static UserConsent userConsent = UserConsent.NO_ACTION;
    /**
     * Set by the first doTrackPlayEvent and cleared by trackFinish or trackError; pause, resume
     * and foreground handling do nothing while it is false.
     */
    private boolean sessionStarted = false;
    /**
     * Last ad passed to trackAdsStarted; resumeContent reads it to skip resuming content before
     * any ad has played or after a postroll.
     */
    private AdsInfo latestAd;
    /**
     * True from trackAdsStarted until trackAdsEnded or trackAdsError; it picks ad or content
     * metadata on the next play, and trackSeekComplete uses it to count an ad pause.
     */
    private boolean latestPlayIsAd = false;
    private boolean adsPaused = false;
    /**
     * Reset to 1 by trackVideoLoad and incremented for each midroll ad that starts.
     */
    private int segmentNumber = 1;
    /**
     * One-shot flags set by the trackLogical... methods: each one absorbs the next resume (while
     * the player is not paused) or the next pause, then clears itself.
     */
    private boolean logicalResumeIsComing = false;
    private boolean logicalPauseIsComing = false;
    private ContentMetadata contentMetadata;
    private AdvertisementMetadata adMetadata;
    /**
     * Set by expectPreroll and cleared when an ad starts or an ad error arrives; while it is true,
     * play and pause notifications are held back so content is not reported ahead of the preroll.
     */
    private boolean prerollExpected = false;

    StreamsenseEventsHandler(StreamsenseData streamsenseData)
    {
        super(streamsenseData, LOG_TAG, VERSION);
    }

    StreamsenseEventsHandler(VideoPlayerView videoPlayerView, StreamsenseData streamsenseData)
    {
        super(videoPlayerView, streamsenseData, LOG_TAG, VERSION);
    }

    /**
     * Throws IllegalStateException unless app init has run. Creates a new StreamingAnalytics,
     * replacing any earlier shared one, and adds this tracker's persistent labels to the global
     * configuration.
     */
    @Override
    public void init()
    {
        LogManager.log(LOG_TAG, "init()");

        if(!ComscoreStreamsense.appInitDone)
        {
            throw new IllegalStateException("StreamsenseEventsHandler.onApplicationCreate() must be called from your Application's onCreate() method");
        }

        // Library log verbosity follows the app's LogManager setting.
        if(LogManager.isLogEnabled())
        {
            Analytics.setLogLevel(30004);
        } else
        {
            Analytics.setLogLevel(30000);
        }

        streamingAnalytics = new StreamingAnalytics();

        streamingAnalytics.setMediaPlayerName(AMPLibraryInfo.NAME);
        streamingAnalytics.setMediaPlayerVersion(VERSION);

        LogManager.log(LOG_TAG, "Created new StreamingAnalytics(), using version " + getExternalLibVersion());

        Map<String, String> persistentLabels = data.getPersistentLabels();
        Analytics.getConfiguration().addPersistentLabels(persistentLabels);

        LogManager.log(LOG_TAG, "Analytics.getConfiguration().addPersistentLabels() " + persistentLabels);

        // We're not going to call streamingAnalytics.createPlaybackSession()
        // yet -- we'll wait for play event to initiate the streaming instance
    }

    /**
     * All four per-asset label setters throw; content data is supplied as ContentMetadata through
     * setContentMetadata, and ad metadata is built from AdsInfo in convertAd.
     */
    @Override
    public void setContentLabel(String key, String value)
    {
        throw new IllegalStateException("Don't call this method for Comscore Streamsense");
    }

    @Override
    public void setContentLabels(Map<String,String> labels)
    {
        throw new IllegalStateException("Don't call this method for Comscore Streamsense");
    }

    @Override
    public void setAdLabel(String key, String value)
    {
        throw new IllegalStateException("Don't call this method for Comscore Streamsense");
    }

    @Override
    public void setAdLabels(Map<String,String> labels)
    {
        throw new IllegalStateException("Don't call this method for Comscore Streamsense");
    }

    @Override
    protected StreamsenseData loadDataFromConfig()
    {
        return Config.getConfig().streamsenseData;
    }

    /**
     * Ends any open session before telling the library the app left the foreground and the UX is
     * inactive. It then drops the shared instance, so streaming notifications are skipped until
     * init runs again.
     */
    @Override
    public void cleanup()
    {
        LogManager.log(LOG_TAG, "cleanup()");

        if(sessionStarted)
        {
            trackFinish();
        }
        Analytics.notifyExitForeground();
        Analytics.notifyUxInactive();
        streamingAnalytics = null;
    }

    @Override
    public String getExternalLibVersion()
    {
        return Analytics.getVersion();
    }

    /**
     * Converts the last reported position from seconds to milliseconds (12 s becomes 12000) and
     * goes through doPause, so the same suppression rules apply as for a normal pause.
     */
    @Override
    public void trackSendToBackground()
    {
        LogManager.log(LOG_TAG, "trackSendToBackground()");

        doPause(this.latestReportedPositionSeconds * 1000);

        Analytics.notifyExitForeground();
        Analytics.notifyUxInactive();
    }

    /**
     * Resumes reporting only if a session exists; doPlayEvent still skips the play while a preroll
     * is expected.
     */
    @Override
    public void trackSendToForeground()
    {
        if(!sessionStarted)
        {
            LogManager.log(LOG_TAG, "trackSendToForeground() !sessionStarted");
            return;
        }

        LogManager.log(LOG_TAG, "trackSendToForeground()");

        doPlayEvent("trackSendToForeground");
        Analytics.notifyEnterForeground();
        Analytics.notifyUxActive();
    }

    /**
     * Passes the current ad/content flag so the matching metadata is attached to the play.
     */
    @Override
    public void trackPlayEvent()
    {
        doTrackPlayEvent(latestPlayIsAd);
    }

    /**
     * Sends a play only when the player is not paused; if a logical resume is pending, this call
     * is absorbed instead.
     */
    @Override
    public void trackResumeEvent()
    {
        if(streamingAnalytics == null)
        {
            LogManager.error(LOG_TAG, "NULL StreamingAnalytics on trackResumeEvent()");
            return;
        }

        if(!sessionStarted)
        {
            LogManager.log(LOG_TAG, "trackResumeEvent() !sessionStarted");
            return;
        }

        if(!this.mVideoPlayerView.isPaused())
        {
            if(logicalResumeIsComing)
            {
                logicalResumeIsComing = false;
                LogManager.log(LOG_TAG, "trackResumeEvent avoiding notifyPlay() due to logicalResumeIsComing");
                return;
            }
            doPlayEvent("trackResumeEvent");
        }
    }

    /**
     * Used by foreground, resume and seek completion. It moves the library's position to the
     * player's current position before notifyPlay, and does nothing while a preroll is expected or
     * when there is no instance. It neither sets metadata nor creates a session.
     */
    private void doPlayEvent(String callerInfoForLogging)
    {
        if(prerollExpected || streamingAnalytics == null)
        {
            return;
        }

        currentTimeInMillis = getCurrentPositionInMillis();
        streamingAnalytics.startFromPosition(currentTimeInMillis);
        streamingAnalytics.notifyPlay();
        LogManager.log(LOG_TAG, callerInfoForLogging + "() streamingAnalytics.notifyPlay() " + currentTimeInMillis);
    }

    @Override
    public void trackLogicalResumeIsComing()
    {
        logicalResumeIsComing = true;
        LogManager.log(LOG_TAG, "trackLogicalResumeIsComing");
    }

    @Override
    public void trackPauseEvent()
    {
        currentTimeInMillis = getCurrentPositionInMillis();
        doPause(currentTimeInMillis);
    }

    /**
     * The checks run in this order: no instance, pending logical pause, no session, expected
     * preroll; notifyPause is sent only if all of them pass. The position argument is used only
     * for logging.
     */
    private void doPause(int currentTimeInMillis)
    {
        if(streamingAnalytics == null)
        {
            LogManager.error(LOG_TAG, "NULL StreamingAnalytics on doPause()");
            return;
        }

        // This check comes before the session check, so a pending logical pause is consumed even
        // when no session has started.
        if(logicalPauseIsComing)
        {
            logicalPauseIsComing = false;
            LogManager.log(LOG_TAG, "doPause() avoiding notifyPause() due to logicalPauseIsComing");
            return;
        }

        if(!sessionStarted)
        {
            LogManager.log(LOG_TAG, "doPause() avoiding notifyPause() due to !sessionStarted");
            return;
        }

        if(prerollExpected)
        {
            LogManager.log(LOG_TAG, "doPause() avoiding notifyPause() due to !sessionStarted");
            return;
        }

        streamingAnalytics.notifyPause();

        LogManager.log(LOG_TAG, "doPause() streamingAnalytics.notifyPause() " + currentTimeInMillis);
    }

    @Override
    public void trackLogicalPauseIsComing()
    {
        logicalPauseIsComing = true;
        LogManager.log(LOG_TAG, "trackLogicalPauseIsComing");
    }

    /**
     * Handled as a pause at the current position, not as an end; notifyEnd is sent only by
     * trackFinish.
     */
    @Override
    public void trackStopPlaying()
    {
        trackPauseEvent();
    }

    /**
     * Buffer start and stop each move the library's position via startFromPosition before
     * notifying, and they do not check sessionStarted or prerollExpected.
     */
    @Override
    public void trackStartRebuffering()
    {
        if(streamingAnalytics == null)
        {
            LogManager.error(LOG_TAG, "NULL StreamingAnalytics on trackStartRebuffering()");
            return;
        }

        currentTimeInMillis = getCurrentPositionInMillis();
        streamingAnalytics.startFromPosition(currentTimeInMillis);
        streamingAnalytics.notifyBufferStart();
        LogManager.log(LOG_TAG, "streamingAnalytics.notifyBufferStart() " + currentTimeInMillis);
    }

    @Override
    public void trackStopRebuffering()
    {
        if(streamingAnalytics == null)
        {
            LogManager.error(LOG_TAG, "NULL StreamingAnalytics on trackStopRebuffering()");
            return;
        }

        currentTimeInMillis = getCurrentPositionInMillis();
        streamingAnalytics.startFromPosition(currentTimeInMillis);
        streamingAnalytics.notifyBufferStop();
        LogManager.log(LOG_TAG, "streamingAnalytics.notifyBufferStop() " + currentTimeInMillis);
    }

    /**
     * sessionStarted is cleared before the null check, so the next play creates a new playback
     * session even when there is no instance.
     */
    @Override
    public void trackFinish()
    {
        this.sessionStarted = false;
        if(streamingAnalytics == null)
        {
            return;
        }
        streamingAnalytics.notifyEnd();
        LogManager.log(LOG_TAG, "trackFinish streamingAnalytics.notifyEnd()");
    }

    /**
     * Only marks the session as closed and logs the position; the library receives no
     * notification, and the next play starts a new playback session.
     */
    @Override
    public void trackError(String error)
    {
        this.sessionStarted = false;

        currentTimeInMillis = getCurrentPositionInMillis();

        LogManager.log(LOG_TAG, "trackError pos: " + currentTimeInMillis + ", error: " + error);
    }

    @Override
    public void trackSeekStarted()
    {
        if(streamingAnalytics == null)
        {
            return;
        }

        currentTimeInMillis = getCurrentPositionInMillis();
        streamingAnalytics.startFromPosition(currentTimeInMillis);
        streamingAnalytics.notifySeekStart();
        LogManager.log(LOG_TAG, "streamingAnalytics.notifySeekStart " + currentTimeInMillis);
    }

    /**
     * Resumes reporting only if neither the content nor the current ad is paused. For example,
     * after trackAdsPaused with latestPlayIsAd true, this method sends nothing.
     */
    @Override
    public void trackSeekComplete()
    {
        if(streamingAnalytics == null)
        {
            return;
        }

        boolean pausedStateVideo = mVideoPlayerView.isPaused();
        boolean pausedStateAd = latestPlayIsAd && adsPaused;
        boolean paused = pausedStateVideo || pausedStateAd;

        if(paused)
        {
            LogManager.log(LOG_TAG, "trackSeekComplete() while paused, not invoking any streamsense methods");
            return;
        }

        doPlayEvent("trackSeekComplete");
    }

    @Override
    public void trackVideoLoad()
    {
        segmentNumber = 1;
    }

    /**
     * Null info is ignored entirely. Otherwise the ad state is recorded and the preroll hold is
     * lifted before the instance check, then ad metadata is built and set and a play is sent. It
     * does not create a playback session.
     */
    @Override
    public void trackAdsStarted(AdsInfo info)
    {
        if(info == null)
        {
            return;
        }

        latestPlayIsAd = true;
        latestAd = info;
        adsPaused = false;
        this.prerollExpected = false;

        if(streamingAnalytics == null)
        {
            return;
        }

        adMetadata = convertAd(info);
        setMetadata(true);
        streamingAnalytics.notifyPlay();
        LogManager.log(LOG_TAG, "onAdsStarted streamingAnalytics.notifyPlay() " + adMetadata);

        if(info.isMidroll())
        {
            segmentNumber++;
        }
    }

    /**
     * Converts seconds to milliseconds (30 s becomes 30000). contentMetadata is read when the ad
     * is built, so content metadata set later is not linked to this ad.
     */
    private AdvertisementMetadata convertAd(AdsInfo adsInfo)
    {
        int adType = getAdType(adsInfo.adPosition);

        int adLengthMillis = adsInfo.lengthInSeconds * 1000;

        AdvertisementMetadata adMetadata = new AdvertisementMetadata.Builder()
                .mediaType(adType)
                .relatedContentMetadata(contentMetadata)
                .length(adLengthMillis)
                .totalInBreak(adsInfo.adBreakTotal)
                .numberInBreak(adsInfo.positionInAdBreak)
                .build();
        return adMetadata;
    }

    /**
     * Any position missing from the map, including null, gets the default code 200.
     */
    private Integer getAdType(AdPosition adPosition)
    {
        Integer adType = ampToComscoreAdType.get(adPosition);
        if(adType == null)
        {
            adType = 200;
        }
        return adType;
    }

    /**
     * Clears the ad state and the preroll hold without notifying the library, so the next play
     * reports content.
     */
    @Override
    public void trackAdsError(String error)
    {
        latestPlayIsAd = false;
        adsPaused = false;
        this.prerollExpected = false;
        LogManager.log(LOG_TAG, "trackAdsError() " + error);
    }

    /**
     * Sends the pause directly, skipping doPause's logical-pause, session and preroll checks; the
     * position is used only for logging.
     */
    @Override
    public void trackAdsPaused()
    {
        adsPaused = true;
        if(streamingAnalytics == null)
        {
            return;
        }

        currentTimeInMillis = getCurrentPositionInMillis();
        streamingAnalytics.notifyPause();
        LogManager.log(LOG_TAG, "onAdsPaused streamingAnalytics.notifyPause() " + currentTimeInMillis);
    }

    /**
     * Sends notifyEnd for the ad. latestAd is kept, because resumeContent needs it when
     * trackAdBreakEnd follows.
     */
    @Override
    public void trackAdsEnded()
    {
        latestPlayIsAd = false;
        adsPaused = false;
        if(streamingAnalytics == null)
        {
            return;
        }

        currentTimeInMillis = getCurrentPositionInMillis();
        streamingAnalytics.notifyEnd();
        LogManager.log(LOG_TAG, "onAdsEnded streamingAnalytics.notifyEnd() " + currentTimeInMillis);
    }

    @Override
    public void trackAdBreakEnd()
    {
        resumeContent();
    }

    /**
     * After a preroll or midroll break, it re-enters doTrackPlayEvent with content metadata; after
     * a postroll, or before any ad has played, it does nothing.
     */
    private void resumeContent()
    {
        if(latestAd == null)
        {
            // We haven't played an ad yet; don't bother resuming content
            return;
        }

        if(latestAd.isPostroll())
        {
            // We don't resume content after a post-roll; just ignore
            return;
        }

        LogManager.log(LOG_TAG, latestAd.adPosition + " resumeContent() onAdsEnded(); resuming content playback");
        doTrackPlayEvent(false);
    }

    /**
     * The order matters: set the DVR window, mark the UX active, create the session on first play,
     * then set metadata and send play. The parameter shadows the field of the same name.
     */
    private void doTrackPlayEvent(boolean latestPlayIsAd)
    {
        if(this.isLive && streamingAnalytics != null)
        {
            // Only applies to live playback
            long windowInMillis = mVideoPlayerView.getDVRLength() * 1000L;
            streamingAnalytics.setDvrWindowLength(windowInMillis);
            LogManager.log(LOG_TAG, "streamingAnalytics.setDvrWindowLength() " + windowInMillis);
        }

        Analytics.notifyUxActive();
        if(!sessionStarted)
        {
            // The flag is set before the instance check, so when there is no instance the session
            // counts as started but nothing is sent.
            sessionStarted = true;
            if(streamingAnalytics == null)
            {
                return;
            }

            streamingAnalytics.createPlaybackSession();
            LogManager.log(LOG_TAG, "doTrackPlayEvent() streamingAnalytics.createPlaybackSession()");
        }

        if(streamingAnalytics == null)
        {
            return;
        }

        // When a preroll is expected, the session is created but the play waits for
        // trackAdsStarted.
        if(prerollExpected)
        {
            return;
        }

        AssetMetadata metadata = setMetadata(latestPlayIsAd);

        streamingAnalytics.notifyPlay();

        LogManager.log(LOG_TAG, "doTrackPlayEvent() streamingAnalytics.notifyPlay() " + metadata);
    }

    /**
     * Returns the object handed to the library, or null when there is no instance; the ad metadata
     * is whatever convertAd built last.
     */
    private AssetMetadata setMetadata(boolean latestPlayIsAd)
    {
        if(streamingAnalytics == null)
        {
            return null;
        }
        if(latestPlayIsAd)
        {
            streamingAnalytics.setMetadata(adMetadata);
            LogManager.log(LOG_TAG, "streamingAnalytics.setMetadata() AD " + adMetadata);
            return adMetadata;
        } else
        {
            streamingAnalytics.setMetadata(contentMetadata);
            LogManager.log(LOG_TAG, "streamingAnalytics.setMetadata() CONTENT " + contentMetadata);
            return contentMetadata;
        }
    }

    @Override
    public void notifyHiddenEvent()
    {
        Analytics.notifyHiddenEvent();
        LogManager.log(LOG_TAG, "Analytics.notifyHiddenEvent()");
    }

    @Override
    public void notifyHiddenEvent(Map<String, String> labels)
    {
        Analytics.notifyHiddenEvent(labels);
        LogManager.log(LOG_TAG, "Analytics.notifyHiddenEvent(Map): " + labels);
    }

    @Override
    public void notifyViewEvent()
    {
        Analytics.notifyViewEvent();
        LogManager.log(LOG_TAG, "Analytics.notifyViewEvent()");
    }

    @Override
    public void notifyViewEvent(Map<String, String> labels)
    {
        Analytics.notifyViewEvent(labels);
        LogManager.log(LOG_TAG, "Analytics.notifyViewEvent(Map): " + labels);
    }

    @Override
    public UserConsent getUserConsent()
    {
        return userConsent;
    }

    /**
     * Updates the static consent, then pushes it as a persistent label, which also sends a hidden
     * event.
     */
    @Override
    public void setUserConsent(UserConsent userConsent)
    {
        StreamsenseEventsHandler.userConsent = userConsent;
        this.notifyLabelChange(USER_CONSENT_LABEL, userConsent.getValue());
        LogManager.log(LOG_TAG, "Analytics.setUserConsent() " + userConsent);
    }

    /**
     * Called during app init, before any handler exists; it also sets the static consent so that
     * getUserConsent matches the initial labels.
     */
    static Map<String, String> buildUserConsentPersistentLabels(UserConsent userConsent)
    {
        StreamsenseEventsHandler.userConsent = userConsent;
        Map<String, String> labels = new HashMap<String, String>();
        labels.put(USER_CONSENT_LABEL, userConsent.getValue());
        return labels;
    }

    /**
     * Updates the persistent label on the publisher configuration whose id comes from this
     * tracker's data, then sends a hidden event so the change is reported.
     */
    @Override
    public void notifyLabelChange(String name, String value)
    {
        String publisherId = data.getStreamsenseData().getPublisherId();
        Analytics.getConfiguration().getPublisherConfiguration(publisherId).setPersistentLabel(name, value);

        Analytics.notifyHiddenEvent();

        LogManager.log(LOG_TAG, "Analytics.setPersistentLabel() and notifyHiddenEvent() " + name + " -> " + value);
    }

    /**
     * Stores the content metadata and applies it immediately; ads built later by convertAd are
     * linked to it.
     */
    @Override
    public void setContentMetadata(ContentMetadata contentMetadata)
    {
        this.contentMetadata = contentMetadata;

        setMetadata(false);
    }

    /**
     * Call before play when an ad will come before the content; play and pause reporting is held
     * until an ad starts or fails.
     */
    @Override
    public void expectPreroll()
    {
        this.prerollExpected = true;
    }
}
