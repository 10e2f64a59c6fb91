package com.akamai.amp.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.ads.AlternativeTimelineListener;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.ads.TimelineData;
import com.akamai.amp.config.Config;
import com.akamai.amp.downloader.DownloadRequestProvider;
import com.akamai.amp.exoplayer2.C;
import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.ampcustom.AmpBasePlayer;
import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.exoplayer2.upstream.BandwidthMeter;
import com.akamai.amp.id3.ID3TagEventListener;
import com.akamai.amp.license.manager.AES256LicenseDecryption;
import com.akamai.amp.license.manager.AMPLicenseManager;
import com.akamai.amp.license.manager.RSALicenseDecryption;
import com.akamai.amp.mae.LmsManager;
import com.akamai.amp.media.audio.AudioFocusManager;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.errors.IErrorBeacon;
import com.akamai.amp.media.errors.IErrorsReporter;
import com.akamai.amp.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.amp.media.mute.IMuteable;
import com.akamai.amp.media.mute.MuteHelper;
import com.akamai.amp.tracker.AMPTracker;
import com.akamai.amp.tracker.AkamaiEvent;
import com.akamai.amp.utils.AbortListener;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Akamai Platform Media Play Video Player component.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class VideoPlayerView extends GLSurfaceView implements IMuteable {
	
	/* PUBLIC STATIC CONSTANTS */
	/** HLS protocol.  */
	public static final String PROTOCOL_HLS = "HLS";
	/** MPEG DASH protocol. */
	public static final String PROTOCOL_DASH = "MPEG-DASH";
	/** Microsoft Smooth Streaming protocol. */
	public static final String PROTOCOL_SS = "Smooth";
	/** A default value used to indicate the protocol is undefined.  */
	public static final String PROTOCOL_UNKNOWN = "Unknown";
	/** Akamai PMD HLS protocol. */
	public static final String PROTOCOL_PMD = "PMD";

	/** The string defining this version of the call library. */
	@Deprecated	public static final String VERSION = "9.10.1";
	/** Success code. */
	public static final int ERROR_SUCCESS = 0;
	/** Signals that the network is unavailable.  */
	public static final int ERROR_NETWORK_UNAVAILABLE = 1;
	/** Signals that the requested resource was not found. */
	public static final int ERROR_NETWORK_RESOURCE_DONT_EXIST = 2;
	/**  Signals a network security issue.  */
	public static final int ERROR_NETWORK_SECURITY_ISSUE = 3;
	/** Signals a format error.  */
	public static final int ERROR_FORMAT_UNKNOWN = 4;
	/** Signals a resource error.  */
	public static final int ERROR_RESOURCES_ISSUE = 5;
	/** Signals a TS encoding error.  */
	public static final int ERROR_TS_SEGMENT_INVALID = 6;
	/* EXO 2 errors start with number 7 */
	public static final int EXO2_ERROR_BASE = 7;
	
	/* deprecated full screen modes */
	@Deprecated	public static final int FULLSCREEN_MODE_KEEP_ASPECT_RATIO = 2;
	/* full screen modes */
	public static final int FULLSCREEN_MODE_NONE = 1;
	// This shares the value 2 with the deprecated FULLSCREEN_MODE_KEEP_ASPECT_RATIO, so both names
	// select the same mode.
	public static final int FULLSCREEN_MODE_KEEP_ASPECT_RATIO_FIT_SCREEN = 2;
	// Mode values are not contiguous (1, 2, 3, 5), so they cannot be treated as a range.
	public static final int FULLSCREEN_MODE_KEEP_ASPECT_RATIO_FILL_SCREEN = 5;
	public static final int FULLSCREEN_MODE_TOTAL = 3;
	
	/** Indicates that no bandwidth was reported. */
	public static final int BANDWIDTH_NOT_REPORTED = -1;
	/* netsession states */
	public static final int NETSESSION_MODE_DISABLED = 0;
	public static final int NETSESSION_MODE_ALLOWED = 1;
	public static final int NETSESSION_MODE_REQUIRED = 2;
	
	// Passing -1 to setQualityLevel selects adaptive bitrate instead of a fixed level.
	public static final int QUALITY_LEVEL_ABR = -1;
	

	// -1 sentinels. isCurrentBitrateNotReported compares getCurrentBitrate() against
	// BITRATE_NOT_REPORTED.
	public static final int FPS_NOT_REPORTED = -1;
	public static final int BITRATE_NOT_REPORTED = -1;
	/* PRIVATE STATIC CONSTANTS */
    private static final String TAG = "VideoPlayerView";
	
    /* MEMBERS */
	protected AES256LicenseDecryption aes256LicenseDecryption;
	private AdsCount adsCount;
	private AdsInfo latestAdInfo;
	private LogManager.Logs logger;

	/* LIFE CYCLE COMPONENTS */
	protected TimelineData timelineData;
	protected MediaResource mMediaResource;
	protected AbortListener abortListener;
	protected RSALicenseDecryption mRSALicenseDecryption;
	protected AMPTracker ampTracker;
	protected String mDebugUrl;
	protected boolean abortPlayback;
	protected Context bindingContextForReceivers;
	protected Player.EventListener exoEventsListener;
	/** Determines if the video should start playing as soon as it's ready. True by default. */
	protected boolean shouldAutoPlay = true;
	protected int repeatMode = Player.REPEAT_MODE_OFF;
	/** The current requested fullscreen mode, as specified by VideoPlayerView.FULLSCREEN_MODE_*/
	protected int mFullscreenMode = FULLSCREEN_MODE_KEEP_ASPECT_RATIO;
	/** An informative view that displays player's current status. Usually, it is: Loading, Buffering, Processing. */
	protected View mProgressBar = null;
	/** Set to true when there is an interception to the current load process, for example when rotating a device */
	protected boolean mLoadWasInterruptedByPlugin = false;
	/** Indicates if we need to restore the playing status when mpVideo was recreated */
	protected boolean mNeedToRestorePlayingVideo = false;
	/** Set to true when resuming the previously viewed content after the activity was created */
	protected boolean mResumingAfterActivityResume = false;
	/** Will stream automatically resume after an error */
	protected boolean mAutomaticResume = false;
	// Read on audio focus gain. Only the can-duck loss case writes it.
	protected boolean shouldUnMuteAfterDucking = true;
	// Set by full and transient focus losses, and cleared only after a gain has resumed a paused
	// player.
	protected boolean lostFullAudioFocus = false;
	protected int mLastPlayingPosition = -1;
	protected String mLicense = "";
	protected int mDropFramesCount = 0;

	/* Player's current dimensions.*/
	protected int mVideoWidth = 0;
	protected int mVideoHeight = 0;
	protected int scaledWidth = 0;
	protected int scaledHeight = 0;
	protected int rawWidth = 0;
	protected int rawHeight = 0;
	protected int mVideoContainerWidth = 0;
	protected int mVideoContainerHeight = 0;
	protected int mLastReportedBandwidth = BANDWIDTH_NOT_REPORTED;
	protected int mLastErrorCode = ERROR_SUCCESS;
	protected int mLastHttpErrorCode = 0;
	// Never null by default. It starts as the NO_EXCEPTION marker, and doPlay resets it to that
	// marker.
	protected Exception mLastException = IErrorsReporter.NO_EXCEPTION;
	protected boolean isDVREnabled = false;
	protected boolean reactToAudioFocusInTheBackground = false;

	/* DEBUG COMPONENTS */
	protected Boolean mDebuggingActive = false;
	
	/* INTERFACES IMPLEMENTATION COMPONENTS */
	private Listeners<IPlayerEventsListener> mListeners = new Listeners<>();
	private ArrayList<ISegmentInfoListener> mSegmentInfoListeners = new ArrayList<>();
	// volatile because loadServerParameters writes these from a worker thread.
	private volatile String mServerIp = "";
	private volatile int mServerPort = 80;
	private Listeners<OnTouchListener> onTouchListeners = new Listeners<>();
	private boolean isInBackground = false;
	private AudioFocusManager audioFocusManager;
	private boolean isAdPlaying;
	private Surface surface;
	private IntentFilter intentFilter;
	private BecomingNoisyReceiver myNoisyAudioStreamReceiver;
	private IErrorBeacon errorBeacon;

	public IErrorBeacon getErrorBeacon() {
		return errorBeacon;
	}

	public void setErrorBeacon(IErrorBeacon errorBeacon) {
		this.errorBeacon = errorBeacon;
	}

	public void setBindingContextForReceivers(Context bindingContextForReceivers) {
		this.bindingContextForReceivers = bindingContextForReceivers;
	}

	public void setLogger(LogManager.Logs logger) {
		this.logger = logger;
	}

	// Messages are dropped when no logger has been set.
	public void log(String message) {
		if (logger != null) {
			logger.log(message);
		}
	}

	public IAdsComponentListener getAdsComponentListener() {
		return iAdsComponentListener;
	}

	public void sendAbortRequest(boolean isNeedToAbort, AbortListener abortListener) {
		// The flag is stored together with the listener that abortPlayback() will notify once the
		// abort is done.
		setAbortPlayback(isNeedToAbort);
		setAbortListener(abortListener);
	}

	protected void setExoEventsListener(Player.EventListener exoEventsListener) {
		this.exoEventsListener = exoEventsListener;
	}

	private void setAbortListener(AbortListener abortListener) {
		this.abortListener = abortListener;
	}

	public boolean isAdPlaying() {
		return isAdPlaying;
	}

	public void setAdPlaying(boolean isAdPlaying) {
		this.isAdPlaying = isAdPlaying;
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
	}

	public Surface getSurface() {
		return surface;
	}

	private final IAdsComponentListener iAdsComponentListener = new IAdsComponentListener() {
		@Override
		public void onAdsLoaded(AdsCount adsCount) {
			VideoPlayerView.this.adsCount = adsCount;
		}

		@Override
		public void onAdsStarted(AdsInfo adInfo) {
			latestAdInfo = adInfo;
			// Ads take audio focus while they play and give it up when they end or pause. The
			// content focus listener ignores focus changes while isAdPlaying is set.
			requestAudioFocus();
		}

		@Override
		public void onAdsInitialized() {

		}

		@Override
		public void onPauseContentRequested() {

		}

		@Override
		public void onResumeContentRequested() {

		}

		@Override
		public void onAdsPlayheadUpdate(int playheadSec) {

		}

		@Override
		public void onAdsEnded() {
			stopAudioFocus();
		}

		@Override
		public void onAdsPaused() {
			stopAudioFocus();
		}

		@Override
		public void onAdsResumed() {
			requestAudioFocus();
		}

		@Override
		public void onAdsTrackProgress(int adTrackSec) {

		}

		@Override
		public void onAdBreakEnded() {
			LogManager.log(TAG, "onAdsEnded() ");
			// A break end with no started ad recorded is ignored. After the first call clears
			// latestAdInfo, a repeated call does nothing.
			if (latestAdInfo == null) {
				return;
			}

			// Only the break holding the last postroll ends the whole playback. Earlier breaks
			// just clear the stored ad info.
			if (latestAdInfo.isLastPostroll()) {
				fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED);
				LogManager.log(TAG, "onAdBreakEnded() fired PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED");
			}
			latestAdInfo = null;
		}

		@Override
		public void onAdsError(String errorMessage) {

		}

		@Override
		public void onAdsTapped() {

		}

		@Override
		public void onAdRequest() {

		}

		@Override
		public void onAdBreakStarted() {

		}

		@Override
		public void onAdEvent() {

		}

		@Override
		public void onAdBufferingStarted() {

		}

		@Override
		public void onAdBufferingEnded() {

		}

		@Override
		public void onAdSkipped() {

		}

		@Override
		public void onAllPostrollsEnded() {
			
		}

		@Override
		public void onListenerRegistered() {
			// Ad state from an earlier ads session is dropped. A stale postroll count would
			// otherwise stop the main-content completion path from firing the completed-all event.
			adsCount = null;
			latestAdInfo = null;
		}
	};

	private class BecomingNoisyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				// ACTION_AUDIO_BECOMING_NOISY is broadcast when audio output is about to move to
				// the device speaker. Pausing here keeps playback from suddenly playing aloud.
				pause();
            }
        }
	}

	@Deprecated	public String about() { return "Android AMP SDK - v" + VERSION; }

	/**
	 * Constructor
	 */
	public VideoPlayerView(Context context, RSALicenseDecryption rsaLicenseDecryption) {
		super(context);
		// The returned value decides whether the view consumes the touch. fireMotionEvent always
		// returns true, so every action, including down and move, reaches performClick and the
		// registered touch listeners.
		setOnTouchListener((view, motionEvent) -> {
			performClick();
			return fireMotionEvent(view, motionEvent);
		});
		this.mRSALicenseDecryption = rsaLicenseDecryption;
		// The validation listener may fire before this constructor finishes. In that case stop()
		// and onDestroy() run before initialize(), which is why stopAudioFocus tolerates a null
		// manager.
		AMPLicenseManager.getInstance().setLicenseValidationListener(() -> {
			if (!shouldAllowPlayback()) {
				stop();
				onDestroy();
				LogManager.error("Api Key", "License validation result => Playback Blocked!");
			}
		});
		// The tracker must exist before the handler sees event 22 or 3, since both call it without
		// a null check.
		ampTracker = new AMPTracker(context);
		initialize(context);
	}
	
	public void setMediaResource(MediaResource mediaResource) {
		mMediaResource = mediaResource;
	}

	public void shouldAutoPlay(boolean shouldAutoPlay) {
		this.shouldAutoPlay = shouldAutoPlay;
	}

	public boolean isAutoPlayOn() {
		return this.shouldAutoPlay;
	}

	public void setRepeatMode(int repeatMode) {
		this.repeatMode = repeatMode;
	}

	protected void initialize(Context context) {
		// Both must exist before play or the timeline accessors are called. requestAudioFocus and
		// setTimelineListener dereference them without checks.
		audioFocusManager = new AudioFocusManager(context);
		// timeline
		timelineData = new TimelineData();
	}

	public void setTimelineListener(AlternativeTimelineListener listener) {
		timelineData.setTimelineListener(listener);
	}

	public void useContentTimeline(boolean isUseContentTimeline) {
		timelineData.setUseContentData(isUseContentTimeline);
	}

	private void doPlay(MediaResource mediaResource) {
		// Each new play resets the last exception to the NO_EXCEPTION marker, so getLastException
		// never returns a previous stream's error after a restart.
		mLastException = IErrorsReporter.NO_EXCEPTION;
		mMediaResource = mediaResource;
		requestAudioFocus();
		if (mDebuggingActive) {
			Utils.resetLog();
		}
		// Every play starts unmuted. Callers wanting a muted start must mute afterwards, as
		// playMuted does.
		unmute();
	}

	/**
	 * Starts playing the given resource.
	 * @param mediaResource The resource to be played
	 */
	public void play(MediaResource mediaResource) {
		// Both extra arguments are -1. This base implementation ignores the bitrate and position
		// in every overload and only runs doPlay.
		play(mediaResource, BITRATE_NOT_REPORTED, FPS_NOT_REPORTED);
	}

	/**
	 * Starts playing the given resource.
	 * @param mediaResource The resource to be played
	 * @param initBitrate Indicates if and which bitrate should the video start playing at
	 * @param seconds The position from which stream should be played, in seconds
	 */
	public void play(MediaResource mediaResource, int initBitrate, int seconds){
		doPlay(mediaResource);
	}

	/**
	 * Starts playing the given resource.
	 * @param mediaResource The resource to be played
	 * @param initBitrate Indicates if and which bitrate should the video start playing at
	 */
	public void play(MediaResource mediaResource, int initBitrate){
		doPlay(mediaResource);
	}

	/**
	 * Starts playing the given resource in audio mode.
	 * 
	 * @param mediaResource The resource to be played
	 */
	public void playAudio(MediaResource mediaResource){
		playAudio(mediaResource, BITRATE_NOT_REPORTED, -1);
	}

	/**
	 * Starts playing the given resource in audio mode.
	 * 
	 * @param mediaResource The resource to be played
	 * @param startingBitrateIndex Indicates if and which bitrate should the video start playing at
	 * @param startingSeconds The position from which stream should be played, in seconds
	 */
	public void playAudio(MediaResource mediaResource, int startingBitrateIndex, int startingSeconds){
		doPlay(mediaResource);
	}

	/**
	 * Starts playing the given resource in audio mode.
	 * 
	 * @param mediaResource The resource to be played
	 * @param startingBitrateIndex Indicates if and which bitrate should the video start playing at
	 */
	public void playAudio(MediaResource mediaResource, int startingBitrateIndex){
		doPlay(mediaResource);
	}
	
	/**
	 * Stops playing the current resource and releases the audio focus.
	 */
	public void stop(){
		// Multicast is stopped as well as audio focus, but only when the shared LmsManager reports
		// it enabled.
		stopAudioFocus();
		if (LmsManager.getManager().isMulticastEnabled()) {
			LmsManager.getManager().stopMulticast();
		}
	}

	public void resumeAndRequestAudioFocus() {
		// Focus is requested before resuming, so playback does not start without focus.
		requestAudioFocus();
		this.resume();
	}

	public void pauseAndReleaseAudioFocus() {
		// Focus is abandoned before pausing.
		stopAudioFocus();
		this.pause();
	}

	/**
	 * Checks if the bitrate is supported.
	 * @param bitrate Bitrate in Mbps
	 * @return true by default
	 */
	public Boolean isBitrateSupported(int bitrate){
		return true;
	}
	
	/**
	 * Returns true if the current requested approach is FULLSCREEN
	 * @return Boolean value for the current isFullScreen state
	 */
	public boolean isFullScreen(){
		return mFullscreenMode != FULLSCREEN_MODE_NONE;
	}
	
	/**
	 * Returns true if current playback process was interrupted by plugin itself (after calling play method)
	 * @return Boolean value for the current state
	 */
	public boolean isPlaybackProcessInterrupted(){
		return mLoadWasInterruptedByPlugin;
	}
    
	/**
	 * Returns true if the resume feature was activated as a result of the app resuming
	 * 
	 */
	public boolean isResumingAfterActivityResume(){
		return mResumingAfterActivityResume;
	}
	
	/**
	 * Returns the stream playhead position, in seconds. This method is the same as {@link #getCurrentStreamPosition()}.
     */
	@Deprecated
	public int getTimePosition() {
		return getCurrentStreamPosition();
	}

	/**
	 * Translates the current playhead of this stream to the timeline position in seconds.
	 *
	 * @return The current playhead + any offset set by instance of AlternativeTimelineListener
	 */
	public int getCurrentTimelinePosition() {
		int streamPosition = getCurrentStreamPosition();
		return timelineData.getTimelinePosition(streamPosition);
	}

	public int getTimelineStreamPosition(int timelinePosition) {
		return timelineData.getStreamPosition(timelinePosition);
	}

	/**
	 * Returns the stream playhead position, in milliseconds. This method is the same as {@link #getCurrentStreamPositionMS()}.
	 */
	@Deprecated	public long getTimePositionMS() {
		return getCurrentStreamPositionMS();
	}

	/**
	 * Translates the current timeline position once more through the timeline, in milliseconds.
	 *
	 * @return The timeline position of {@link #getCurrentTimelinePosition()} multiplied by 1000
	 */
	public int getCurrentTimelinePositionMS() {
		return timelineData.getTimelinePosition(getCurrentTimelinePosition()) * 1000;
	}
	
	/**
	 * Clears the configuration, notifies the listeners and removes them.
	 */
	public void onDestroy(){
		// The config cleared is the one held by Config.getConfig(), not a copy owned by this view.
		Config.getConfig().clearConfig();
		// The destroy event goes out while listeners are still registered. Clearing them first
		// would mean no one receives it.
		fireEvent(23);
		mListeners.clear();
		onTouchListeners.clear();
	}

	public boolean isInBackground() {
		return isInBackground;
	}

	@Override
	public void onResume() {
		// GLSurfaceView's own onResume is not called, so the GL rendering thread is not resumed
		// here.
		doOnResumeParent();
	}

	@Override
	public void onPause() {
		// GLSurfaceView's own onPause is not called, so the GL rendering thread is not paused
		// here.
		doOnPauseParent();
	}

	public void doOnPauseParent() {
		// The background flag is set before focus is dropped and event 17 fires, so listeners and
		// focus callbacks already see the view as backgrounded.
		isInBackground = true;
		stopAudioFocus();
		fireEvent(17);
	}
	
	public void doOnResumeParent() {
		isInBackground = false;
		fireEvent(18);
		// Focus is requested after event 18 is delivered, and the stored mute state is then
		// reapplied. A focus gain therefore cannot leave the player unmuted against that state.
		requestAudioFocus();
		MuteHelper.setCurrentMuteState(this);
	}
	
	/**
	 * Returns the current video width. It returns 0 if video is still being streamed and has not reached its size.
	 */
	public int getVideoWidth(){
		return mVideoWidth;
	}
	
	/**
	 * Returns the current video height. It returns 0 if video is still being streamed and has not reached its size.
	 */
	public int getVideoHeight(){
		return mVideoHeight;
	}

	/**
	 * Returns the current resource duration length in seconds. This method is the same as <code> {@link #getStreamDuration()} </code>.
	 */
	@Deprecated	public int getDuration(){
		return getStreamDuration();
	}

	/**
	 * Returns the current resource duration length in seconds. This method takes the offset into account (based on {@link com.akamai.amp.ads.AlternativeTimelineListener}).
	 * @return The video length + any offset set by a {@link com.akamai.amp.ads.AlternativeTimelineListener}
	 */
	public int getTimelineDuration() {
		return timelineData.getTimelinePosition(getStreamDuration());
	}

	/**
	 * Returns the value of the full screen mode (NONE,KEEP_ASPECT_RATIO)
	 * @return integer value for the current full screen mode
	 */
	public int getFullScreenMode(){
		return mFullscreenMode;
	}

	/**
	 * Sets the full screen mode.
	 * @param mode integer value for the requested full screen mode. Possible values are
	 *<ul><li>FULLSCREEN_MODE_NONE</li>
	 *<li>FULLSCREEN_MODE_KEEP_ASPECT_RATIO_FIT_SCREEN</li>
	 *<li>FULLSCREEN_MODE_TOTAL</li>
	 *<li>FULLSCREEN_MODE_KEEP_ASPECT_RATIO_FILL_SCREEN</li>
	 *</ul>
	 */
	public abstract void setFullScreenMode(int mode);

	/**
	 * Adds an on touch listener.
	 * @param listener Reference to an implementation of the onTouchListener interface
	 */
	public void addOnTouchListener(OnTouchListener listener){
		// A null or already added listener is only logged and not thrown, so callers get no error
		// signal.
		if (null == listener){
			LogManager.error(TAG, "OnTouchListener Error: Listener cannot be null");
		}
		else if (onTouchListeners.contains(listener)){
			LogManager.error(TAG, "OnTouchListener Error: listener was already added " + listener);
		} else {
			onTouchListeners.add(listener);
			LogManager.log(TAG, "OnTouchListener added: " + listener);
		}
	}

	/**
	 * Adds an events listener.
	 * @param listener Reference to an implementation of the IPlayerEventsListener interface
	 */
	public void addEventsListener(IPlayerEventsListener listener){
		if (null == listener){
			LogManager.error(TAG, "IPlayerEventsListener Error: Listener cannot be null");
		}
		else if (mListeners.contains(listener)){
			LogManager.error(TAG, "IPlayerEventsListener Error: listener was already added " + listener);
		} else {
			mListeners.add(listener);
			LogManager.log(TAG, "IPlayerEventsListener added: " + listener);
		}
	}

	/**
	 * Removes an on touch listener.
	 * @param listener Reference to an implementation of the onTouchListener interface
	 */
	public void removeOnTouchListener(OnTouchListener listener){
		onTouchListeners.remove(listener);
	}

	/**
	 * Removes an events listener.
	 * @param listener Reference to an implementation of the IPlayerEventsListener interface
	 */
	public void removeEventsListener(IPlayerEventsListener listener){
		mListeners.remove(listener);
	}

	/**
	 * Adds a listener for segment download events.
	 * @param listener Reference to an implementation of the ISegmentInfoListener interface
	 */
	public void setSegmentInfoListener(ISegmentInfoListener listener){
		// Duplicates are not filtered, so a listener added twice is notified twice. remove takes
		// out one occurrence.
		mSegmentInfoListeners.add(listener);
	}

	/**
	 * Removes a listener for segment download events.
	 * @param listener Reference to an added ISegmentInfoListener interface
	 */
	public void removeSegmentInfoListener(ISegmentInfoListener listener){
		mSegmentInfoListeners.remove(listener);
	}

	/**
	 * Returns the resource's dropped frame count.
	 * @return int the amount of frames dropped during playback
     */
	public int getDropFramesCount() {
		return mDropFramesCount;
	}

	/**
	 * Returns a description of the streams.
	 * @return String describing the streams
	 */
	public abstract String getStreamsInfo();

	/**
	 * Returns the resource's frame rate.
	 * @return float the current resource's frame rate, -1 by default
     */
	public float getFPS() {
		return FPS_NOT_REPORTED;
	}

	/**
	 * Same as {@link #getFPS()}.
	 */
	@Deprecated
	public float getAvgFPS() {
		return getFPS();
	}

	/**
	 * Same as {@link #getFPS()}.
	 */
	@Deprecated
	public float getEncodedFPS() {
		return getFPS();
	}

	/**
	 * Indicates the amount of times the playhead has been interrupted on the current playback session.
	 * @return int The resource's interruptor count
	 */
	public abstract int getRebuffers();

	/**
	 * Returns the time spent rebuffering.
	 * @return double the rebuffering time
	 */
	public abstract double getRebufferingTime();

	/**
	 * Returns the number of bytes loaded.
	 * @return long The number of bytes loaded
     */
	public abstract long getBytesLoaded();

	/**
	 * Returns the current bitrate. Returns -1 if it is not reported.
	 */
	public long getCurrentBitrate() { return BITRATE_NOT_REPORTED; }

	/**
	 * Returns the available buffer. 0 by default.
     */
	public long getBufferAvailable() {return 0; }

	/**
	 * Returns the last presentation timestamp. 0 by default.
     */
	public long getLastPTS() {return 0; }

	/**
	 * Returns the wall clock live stream latency. 0 by default.
     */
	public long getLatency() {return 0; }

	/**
	 * Converts a UTC-based value.
	 * @param milliseconds The value to convert
	 * @return long converted value
     */
	public abstract long fromUTC(int milliseconds);

	/**
	 * Converts a value to its UTC-based equivalent.
	 * @param msUnix The value to convert
	 * @return long converted value
     */
	public abstract long toUTC(int msUnix);

	/**
	 * Returns the server IP address.
	 * @return String The server IP address
	 */
	public final String getServerIp(){
		return mServerIp;
	}
	
	/**
	 * Returns the server port.
	 * @return int The server TCP port
     */
	public final int getServerPort(){
		return mServerPort;
	}

	/**
	 * Returns last reported bandwidth, in bps.
	 * @return int The last reported bandwidth, in bps
     */
	public int getLastMeasuredBandwidth() {
		return mLastReportedBandwidth;
	}

    /**
	 * Returns the protocol name, either HLS, MPEG-DASH or Smooth Streaming. 
	 * Returns 'Unknown' if not playing or protocol is not identified.
	 * @return The protocol name, either HLS, MPEG-DASH, PROTOCOL_PMD or Smooth Streaming.
	 *  Returns 'Unknown' if not playing or protocol is not identified.
     */
	public String getProtocol() { return PROTOCOL_UNKNOWN; }

	public abstract boolean isError();
	
	/**
	 * Enables or disables the plug-in's log output.
	 * @param enabled The log enablement flag
     */
	public final void setLogEnabled(boolean enabled) {
		LogManager.setLogEnabled(enabled);
	}
	
	/**
	 * Enables or disables automatic resuming after an error occurrence. Defaults to false.
	 * @param automatic Auto stream resuming flag
     */
	public void setAutoResume(boolean automatic){
		mAutomaticResume = automatic;
	}
	
	/**
	 * Sets the progress bar component that indicates the video's loading progress.
	 * @param progressBar Reference to the view object that indicates the progress bar
     */
	public final void setProgressBarControl(View progressBar){
		mProgressBar = progressBar;
	}
	
	/**
	 * Returns the progress bar component that indicates the video's loading progress.
	 * @return Reference to the view object that indicates the video's loading progress
     */
	public final View getProgressBarControl(){
		return mProgressBar;
	}

	/**
	 * Sets a debug url where logging information is to be forwarded.
	 * @param debugUrl URL to be used for debugging purposes
     */
	public final void setDebugUrl(String debugUrl){
		mDebugUrl = debugUrl;
	}

	/**
	 * Sets the debug mode active or not.
	 * @param active Debug flag to be used for debugging purposes
     */
	public final void setDebugingActive(Boolean active){
		mDebuggingActive = active;
	}

	/**
	 * Sets the current viewing license for the current player.
	 *
	 * @param license The license that is to be validated and applied to the current player.
     */
	public final void setLicense(String license){
		if (null != license) {
			mLicense = license;
			// The license type is a static field, so a non-null license switches every player
			// instance to RSA. A null license is ignored and leaves the type unchanged.
			AMPLicenseManager.licenseTypeSelected = AMPLicenseManager.LICENSE_TYPE.RSA;
		}
	}

	/**
	 * Returns the list of licensed package names of the current AES-256 license. An empty list is returned
	 * for other license types.
	 * @return ArrayList of the license package names
     */
	public final ArrayList<String> getLicensePackageNames() {
		// Package names come from the shared license manager for AES-256. Any other type yields a
		// new empty list on each call.
		if (AMPLicenseManager.licenseTypeSelected == AMPLicenseManager.LICENSE_TYPE.AES256) {
			return AMPLicenseManager.getInstance().getAes256LicenseDecryption().getLicense().packageNames;
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Returns the licensed package name of the current license.
	 * @return String package name
     */
	public final String getLicensePackageName() {
		// This reads the RSA decryptor whatever license type is selected.
		return mRSALicenseDecryption.getLicensePackageName();
	}

	/**
	 * Returns the license expiration date.
	 * @return Date expirationDate
	 */
	public final Date getLicenseExpirationDate() {
		if (AMPLicenseManager.licenseTypeSelected == AMPLicenseManager.LICENSE_TYPE.AES256){
			return AMPLicenseManager.getInstance().getAes256LicenseDecryption().getLicense().expirationDate;
		} else {
			// All non-AES-256 types read the expiry from this instance's RSA decryptor.
			return mRSALicenseDecryption.getLicenseExpirationDate();
		}
	}

	/**
	 * Returns the current resource/stream URL being played. In case there is no resource/stream URL, an empty string is returned instead.
	 * @return String resource url
     */
	public final String getStreamUrl() {
		// Never null. An empty string means no resource has been set.
		return (null != mMediaResource) ? mMediaResource.getResourceUrl() : "";
	}

	public final MediaResource getMediaResource() {
		return mMediaResource;
	}
	
	/**
	 * Returns last reported error code.
	 * @return The last known error code. See {@link com.akamai.amp.media.errors.IErrorsReporter}
     */
	public final int getLastErrorCode(){
		return mLastErrorCode;
	}


	public final int getLastHttpErrorCode() {
		return mLastHttpErrorCode;
	}

	/**
	 * Returns the last reported exception.
	 */
	public final Exception getLastException() {
		return mLastException;
	}
	/**
	 * Returns the [X,Y] location of the view on screen, in pixels. Returns [0,0] on failure.
	 * @return int[] The screen video location
     */
	@Override
	public final int[] getLocationOnScreen() {
		// If the platform call throws, [0,0] is returned and the failure is hidden from the
		// caller.
		try{
			int[] coords = new int[2];
	    	super.getLocationOnScreen(coords);
	    	return coords;
		} catch(Exception e){
			return new int[]{0,0};
		}	
	}

	/**
	 * Forwards a segment progress to the segment info listeners.
	 */
	public final void onSegmentProgress(String segmentUrl, int progress) {
		// Only segment info listeners receive this, as extended event 2. IPlayerEventsListener
		// instances are not told.
		fireExtendedEvent(2, segmentUrl, progress);
	}

	/**
	 * Signals a logical pause. Does nothing by default.
     */
	public void signalLogicalPause(){

	}
	
	/**
	 * Signals a logical resume. Does nothing by default.
	 */
	public void signalLogicalResume(){

	}
	
	/**
	 * Sets whether frames may be dropped. Does nothing by default.
	 * @param dropFrames Setting the drop flag on to enable dropping frames
     */
	public void setDropFrames(boolean dropFrames){

	}
	
	/**
	 * Sets whether buffering should be used when starting. Does nothing by default.
	 * @param buffering On enables this feature
     */
	public void setUseBufferingWhenStarting(boolean buffering){

	}
	
	/**
	 * Sets whether multiple threads should be used. Does nothing by default.
	 * @param useMultiThread On enables multithreaded processing
     */
	public void setUseMultiThread(boolean useMultiThread){

	}


	/**
	 * Sets the default audio track configuration to be used. Does nothing by default.
	 * @param periodIndex is the index of the period
	 * @param trackIndex Index of the selected track.
	 */
	public void setDefaultAudioConfig(int periodIndex, int trackIndex){

	}
	/**
	 * Sets whether the Dynamic Audio feature should be disabled. Does nothing by default.
	 * @param disableDynamicAudioFeature flag to disable the Dynamic Audio feature in the player.
	 */
	public void setDisableDynamicAudioFeature(boolean disableDynamicAudioFeature){

	}
	/**
	 * Sets the rebuffering size. Does nothing by default.
	 * @param rebufferingSize in bytes.
	 */
	public void setRebufferingSize(int rebufferingSize){

	}

	/**
	 * Sets the rebuffering mode. Does nothing by default.
	 * @param rebufferingMode the rebuffering mode
     */
	public void setRebufferingMode(int rebufferingMode){

	}

	/**
	 * Sets the mode for packets with wrong timestamps. Does nothing by default.
	 * @param dropWrongTimestampedPackets the drop mode
     */
	public void setDropWrongTimestampPacketsMode(int dropWrongTimestampedPackets){
		
	}
	
	/**
	 * Sets whether timestamps of media packets should be adjusted. Does nothing by default.
	 * @param adjustTimestamps Setting the flag on enables the Adjust Timestamps behavior
     */
	public void setAdjustTimestamps(boolean adjustTimestamps){
		
	}
	
	/**
	 * Sets whether audio only streams should be avoided. Does nothing by default.
	 * @param avoidMixedAudioOnlyStreams On enables avoid audio only streams
     */
	public void setAvoidAudioOnlyStreams(boolean avoidMixedAudioOnlyStreams){
		
	}
	/**
	 * Sets whether incompatible video profiles should be avoided. Does nothing by default.
	 * @param avoidIncompatibleVideoProfiles Setting the flag on avoids incompatible video profiles
     */
	public void setAvoidIncompatibleVideoProfiles(boolean avoidIncompatibleVideoProfiles){
		
	}

	/**
	 * Sets whether incompatible video resolutions should be avoided. Does nothing by default.
	 * @param avoidIncompatibleVideoResolutions Setting the flag on avoids incompatible video resolutions
	 */
	public void setAvoidIncompatibleVideoResolutions(boolean avoidIncompatibleVideoResolutions){

	}

	/**
	 * Sets whether a format change should be forced. Does nothing by default.
	 * @param enableForceFormatChange Setting the flag on enables the force format change behavior
     */
	public void setForceFormatChange(boolean enableForceFormatChange){
		
	}
	
	/**
	 * Sets whether OMX decoding should be forced. Does nothing by default.
	 * @param forceOMX Setting the flag on enables forced OMX decoding
     */
	public void setForceOMXdecoding(boolean forceOMX){
		
	}

    /** 
     * The method can be used to set the maximum allowed stream bitrate to play.
     * @param maxAllowedBitrate in Mbps
     */
	public abstract void setMaxBitrate(int maxAllowedBitrate);
	/**
     * The method can be used set the player video buffer size.
     * @param framesToDelayModifier the buffer size
     */
	public abstract void setVideoBufferSize(int framesToDelayModifier);

	/**************** EXTERNAL FEATURES ****************/
	/**
     * This method allows to register thumbnail support for the video stream. Does nothing by default.
     * @param thumbnailsBasePath Base URL path of thumbnails.
     */
	public void setThumbnails(String thumbnailsBasePath){

	}
	/**
     * This method allows to register thumbnail support for the video stream. Does nothing by default.
     * @param thumbnailsBasePath the path of thumbnails. 
     * @param manifestName the thumbnail playlist URL or tile's name
     */
	public void setThumbnails(String thumbnailsBasePath, String manifestName){
		
	}

	/**
	 * This function returns the base path of thumbnails.
	 * @return the base path of thumbnails
     */
	public String getThumbnailsBasePath(){ 
		// Null, not an empty string, is the default when no thumbnails are registered.
		return null; 
	}

	/**
	 * This function loads external WebVTT subtitles. Does nothing by default.
	 * @param sideloadedCaptionsData an array of {@link SideloadedCaptionsData} object which contains data to load external caption
	 */
	public void loadExternalVTTResources(SideloadedCaptionsData ... sideloadedCaptionsData){

	}

	/**
	 * Returns if the loaded manifest includes thumbnails metadata.
	 * @return boolean if the loaded manifest includes thumbnails metadata
     */
	public boolean areThumbnailsEnabled() {
		return false; 
	}
	/** 
     * Returns the thumbnails for the given position.
     * @param extendedTimePeriod the position
     * @return List of thumbnail cues, null by default
     */
	public List<Cue> getThumbnailByPosition(long extendedTimePeriod) {
		return null;
	}
	
	/**************** GET/SET MEDIA CODEC ****************/
	/**
     * Returns the index of the given bitrate.
     */
	public abstract int getIndexByBitrate(int bitrate);

	/**
     * Getter of the video's bitrate available at the given bitrate index.
     * @param bitrateIndex Index of the selected bitrate
     */
	public abstract int getBitrateByIndex(int bitrateIndex);
	
	/** 
	 * This method returns the videos available audio tracks.
     * @return a list with available tracks
     */
	public abstract TrackGroupArray getAvailableAudioTracks();

	/**
     * The method is used to select one of the available tracks.
     * 
     * @param audioTrackIndex Index of the selected track.
     */
	public abstract void switchAudioTrack(int audioTrackIndex);
	
	/**
     * This method returns the index of the current audio track.
     * @return The current index of the audio track.
     */
	public abstract int getCurrentAudioTrackIndex();

	/**
     * The method is used to select one of the available quality levels.
     * @param qualityLevelIndex refers to each video track on a manifest.
     * @see #QUALITY_LEVEL_ABR Abr set index.
     */
	public abstract void setQualityLevel(int qualityLevelIndex);
	
	/**
	 * Returns a list of available quality levels.
	 * @return List of available quality levels on current playing.
     */
	public abstract List<QualityLevel> getQualityLevels();

	/**
	 * Returns the index of the selected quality level. Quality levels are not available by default.
	 * @return -1 by default.
	 */
	public int getSelectedQualityLevelIndex() {
		// The error is logged on every call, and -1 is returned.
		LogManager.error(TAG, "Quality levels are not available");
		return -1;
	}

	/**
	 * Returns the selected quality level. Quality levels are not available by default.
	 * @return null by default.
	 */
	public QualityLevel getSelectedQualityLevel() {
		LogManager.error(TAG, "Quality levels are not available");
		return null;
	}

	/**
     * Returns the number of available bitrates for the current stream
     * @return bitrates count
     */
	public abstract int getBitratesCount();

	/**
	 * Returns the available bitrates (bps) at each index for the currently playing video.
	 * @return a Map with indexes as key and bitrates as values.
	 */
	public HashMap<Integer, Integer> getAvailableBitrates() {
		// Each call returns a new empty map, so changes by the caller are not kept.
		return new HashMap<>();
	}

	/**
	 * @deprecated replaced by {@link #setQualityLevel(int)}.
	 */
	@Deprecated
	public abstract void setStartingBitrateIndex(int qualityLevelIndex);

	/**
     * This method is used to get the number of bitrate switches up.
     * @return number of bitrate switches up. 
     */
	public abstract int getBitratesSwitchesUp();

	/**
     * This method is used to get the number of bitrate switches down.
     * @return number of bitrate switches down. 
     */
	public abstract int getBitratesSwitchesDown();
	
	/**************** DVR FEATURES ****************/
	
	/**
     * Returns if the stream is live.
     */
	public abstract boolean isLive();

	/**
	 * This method is responsible of enabling DVR features like seeking on a live stream.
	 * @param enableDVR boolean to activate/deactivate DVR feature.
     */
	public void enableDVRfeatures(boolean enableDVR){
		// This only stores the flag. Subclasses decide how DVR seeking uses it.
		this.isDVREnabled=enableDVR;
	}
	
	/**
	 * Returns if stream is audio only.
	 * @return boolean if stream is audio only.
     */
	public abstract boolean isAudioOnly();

	/**
     * This method is used to get the current stream position as a Date.
     * @return playhead time as Date.
     */
	public abstract Date getCurrentStreamPositionAsDate();

	/**************** OBTAIN HEADER INFO ****************/
	/**
	 * This method returns the response headers.
	 * @return Map of headers, null by default.
     */
	public Map<String, List<String>> getResponseHeader(){
		return null;
	}


	/**************** OBTAIN SEEK STATE ****************/
	/**
     * This method is used to know if the player is seeking
     * @return true if seeking. false otherwise.
     */
	public abstract boolean isSeeking();
	/**
     * The method to check whether the content is being played.
     * @return true if the media content is playing. false otherwise.
     */
	public abstract boolean isPlaying();
	/**
	 * The method to check whether the content is paused.
	 * @return true if the media content is paused. false otherwise.
	 */
	public abstract boolean isPaused();
	/**
     * The method to check whether the content has finished.
     * @return true if the media content has finished. false otherwise.
     */
	public abstract boolean isFinished();

	public boolean isBuffering() { return false; }

	public abstract int getBufferingPercentage();

	/**
	 * Returns the playhead position of the video, in seconds. The playhead will be in unix-timestamp format if the current stream is live.
	 * @return the playhead position of the video, in seconds
     */
	public long getPlayheadPosition() {

		// Live streams report wall-clock seconds, not a stream offset. For example, 1,000,000,500
		// ms since the epoch gives 1,000,000. VOD returns the stream position in seconds.
		if (isLive()) {
			return System.currentTimeMillis() / 1000;
		} else {
			return getCurrentStreamPosition();
		}
	}

	public abstract long getCurrentPositionPeriodInMillis();
	/**
     * This method is used to get the current position of a Stream.
     * @return current position of the Stream. The time format unit is in seconds.
     */	
	public abstract int getCurrentStreamPosition();

	public abstract long getCurrentStreamPositionMS();
	/**
     * This method is used to get the position in DVR if available.
     * @return position in DVR.									
     */
	public abstract int getPositionInDVR();

	/**
     * This method is used to get the streaming duration.
     * @return duration in seconds.
     */
	public abstract int getStreamDuration();

	/**
     * This method is used to get the length of DVR if available.
     * @return DVR length.
     */
	public abstract long getDVRLength();

	/** 
	 * Seeks to the given position, in seconds.
	 * @param seekPosition Second value
     */
	public abstract void seek(int seekPosition);
	
	/** 
	 * Seeks to the given position, in milliseconds.
	 * @param seekPositionMS seek value in milliseconds
     */
	public abstract void seek(long seekPositionMS);
	
	/** 
	 * Seeks to the live point.
     */
	public abstract void seekToLive();
	
	/**************** FULL SCREEN SECTION ****************/
	/**
     * This method is used to set the Full Screen mode to ON/OFF.
	 * @param isFullscreen True when in full screen
	 * @deprecated Use {@link #setFullScreenMode(int)}
     */
	@Deprecated	public abstract void setFullScreen(boolean isFullscreen);
	
	/**
	 * This method is used to select automatic or manual switching.
	 * @param hasManualSwitching the flag to do not allow automatic switching.
	 * @deprecated if using .setManualSwitching(true) please be aware the player is more likely to show more playback problems such as 
	 * higher degrading quality (down switches), stalls, etc. 
     */
	@Deprecated	public abstract void setManualSwitching(boolean hasManualSwitching);
	
	/**
	 * Sets the bitrate to play.
	 * @param chunks The bitrate value
	 */
	@Deprecated
	public abstract void setBitrateToPlay(int chunks) throws Exception;
	
	/**
	 * This method is used to perform down bitrate switches on the bitrate profile available.
	 * @throws Exception in case switching is not allowed
     */
	public abstract void switchBitrateDown() throws Exception;
	
	/**
	 * This method is used to perform up bitrate switches on the bitrate profile available.
	 * @throws Exception in case switching is not allowed
     */
	public abstract void switchBitrateUp() throws Exception;

	/**************** TunneledPlayback SECTION ****************/
	
	/**
	 * Enables or disables the hardware seeking protection. Does nothing by default.
	 * **/
	public void setHardwareSeekingProtection(boolean enable) {

	}
	
	// Does nothing by default. The runnable is not run.
	public void safeRun(Runnable runnable){
		
	}

	/**************** HLS Multicast  ****************/
	/** 
	 * This method is used to set the NetSession mode for the player.
     */
	public abstract void setNetSessionMode(int netSessionState);
	
	

	/**************** DRAW SURFACE  ****************/
	/**
	 * This method can be called to clear the render buffer. Does nothing by default.
     */
	@SuppressWarnings("EmptyMethod")
	public void clearRenderBuffer() {
	}

	/**************** FIRING EVENTS (for DEMO & TESTS) ****************/
	/**
     * This method is used to fire events discrete. Every listener is notified.
     * @return true if all the listeners returned true, false otherwise
     */
	public final boolean fireEvent(int event_type) {
		// The message is queued to the main-thread handler before any listener runs. Handler-side
		// effects such as progress bar changes and tracker calls therefore happen after this
		// method returns, on the main thread, while listeners are called right here on the
		// caller's thread.
		mUIEventsHandler.sendEmptyMessage(event_type);
		boolean result = true;
		for (IPlayerEventsListener listener : mListeners) {
			// The listener call comes before "&& result", so every listener is notified even after
			// one has returned false. The combined result is true only if all of them returned
			// true.
			result = listener.onPlayerEvent(event_type) && result;
		}
		// Event 22, which the handler also uses to send the CREATE tracking event, registers the
		// becoming-noisy receiver. Event 21 unregisters it.
		handleBecomeNoisyReceiver(event_type);
		validateTriggeringErrorBeacon(event_type);
		return result;
	}

	// Listener return values are ignored, and true is returned even with no listeners.
	public boolean fireMotionEvent(View view, MotionEvent event){
		for (OnTouchListener listener : onTouchListeners) {
			listener.onTouch(view, event);
		}
		return true;
	}

	public boolean isCurrentBitrateNotReported(){
		return BITRATE_NOT_REPORTED == getCurrentBitrate();
	}

	public boolean isMuted(){
		return MuteHelper.isMuted();
	}

	public void mute(){
		MuteHelper.mute(this);
	}

	public void unmute(){
		MuteHelper.unmute(this);
	}

	public void setVolume(float leftAndRightVolume) {
		MuteHelper.setVolume(this, leftAndRightVolume);
	}

	public void setMuteState(boolean shouldMute) {
		MuteHelper.setMuteState(this, shouldMute);
	}

	public void playMuted(MediaResource mediaResource){
		// Mute comes after play because doPlay unmutes. Muting first would be undone at once.
		play(mediaResource);
		mute();
	}

	public void playMuted(MediaResource mediaResource, int startingBitrateIndex){
		// -1 is passed as the start position, the same value the other overloads use when no
		// position is given.
		play(mediaResource, startingBitrateIndex, -1);
		mute();
	}

	public void playMuted(MediaResource mediaResource, int startingBitrateIndex, int startingSeconds){
		play(mediaResource, startingBitrateIndex, startingSeconds);
		mute();
	}

	public String getCurrentSegmentUrl(){
		return null;
	}

	/**************** HANDLERS  ****************/
	/** UI Handler*/
	private Handler mUIEventsHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // Main playback complete event was fired
				stopAudioFocus();
				// The completed-all event is fired here only when no postrolls are pending.
				// Otherwise onAdBreakEnded fires it after the last postroll, so one of the two
				// paths sends it for each session.
				fireAllPlaybackCompleteIfNoPostrolls();
				break;
			case 4:
			// Events 4 and 6 both hide the progress bar, so an error also clears the loading
			// indicator.
			case 6:
				changeProgressBarVisibility(false);
				break;
			case 14:
				// A load interrupted by the plugin keeps the indicator hidden for event 14.
				if (!mLoadWasInterruptedByPlugin) {
					changeProgressBarVisibility(true);
				}
				break;
			case 5:
				changeProgressBarVisibility(true);
				break;
			case 22:
				if (AMPLicenseManager.licenseTypeSelected == AMPLicenseManager.LICENSE_TYPE.AES256){
        			// With an AES-256 license, the tracker receives the API key, this app's
        			// package name and 0 for days until expiration. The RSA path sends the license
        			// string and real expiry days instead.
        			ampTracker.setLicenseData(AMPLicenseManager.getInstance().getApiKey(), getContext().getPackageName(), 0);
				} else {
					String packageName = mRSALicenseDecryption.getLicensePackageName();
					long daysUntilExpiration = mRSALicenseDecryption.getDaysUntilExpiration();
					ampTracker.setLicenseData(mLicense, packageName, daysUntilExpiration);
				}
        		ampTracker.trackEvent(AkamaiEvent.CREATE);
        		break;
			case 3:
        		// Event 3 records READY with the tracker and hides the indicator.
        		ampTracker.trackEvent(AkamaiEvent.READY);
        		changeProgressBarVisibility(false);
        		break;
			}
			super.handleMessage(msg);
		}
	};

	private void handleBecomeNoisyReceiver(int event_type) {
		switch(event_type){
			case 22:
				if (myNoisyAudioStreamReceiver == null) {
					intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
					myNoisyAudioStreamReceiver = new BecomingNoisyReceiver();
					if (bindingContextForReceivers == null) {
						bindingContextForReceivers = getContext();
					}
					// The receiver must be unregistered from the same context that registered it.
					// Both paths fall back to the view's context only when none was bound, and the
					// null check on the receiver makes a repeated event 22 register only once.
					bindingContextForReceivers.registerReceiver(myNoisyAudioStreamReceiver, intentFilter);
				}
				break;
			case 21:
				if (myNoisyAudioStreamReceiver != null) {
					if (bindingContextForReceivers == null) {
						bindingContextForReceivers = getContext();
					}
					// Setting the field to null lets a later event 22 register a fresh receiver. A
					// repeated event 21 is a no-op.
					bindingContextForReceivers.unregisterReceiver(myNoisyAudioStreamReceiver);
					myNoisyAudioStreamReceiver = null;
				}
				break;
		}
	}

	public CaptioningManager getCaptioningManager() {
		// The captioning service comes from the view's context, not the receiver binding context.
		return (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
	}

	public void setReactToAudioFocusInTheBackground(boolean reactToAudioFocusInTheBackground) {
		this.reactToAudioFocusInTheBackground = reactToAudioFocusInTheBackground;
	}

	public AudioManager.OnAudioFocusChangeListener getAudioFocusListener(){
		return focusChange -> {
			// While an ad plays, or while the view is in the background and background reaction is
			// off, focus changes are dropped without touching lostFullAudioFocus or the ducking
			// flag.
			if (isAdPlaying || !reactToAudioFocus()) return;
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					// Resume playback
					LogManager.log(TAG, "Audio focus gain");
					// Playback resumes only if it was paused after a focus loss. A pause the user
					// made while focus was held is left alone.
					if (isPaused() && lostFullAudioFocus) {
						resume();
						lostFullAudioFocus = false;
					}
					// This is true by default, so a gain unmutes the player. It is false only when
					// the last ducking found the player already muted, so a mute the user set
					// survives the duck and regain.
					if (shouldUnMuteAfterDucking) {
						unmute();
					}
					break;
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
					LogManager.log(TAG,"Audio focus gain transient may duck");
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					// Lost focus for an unbounded amount of time: stop playback
					LogManager.log(TAG,"Audio focus loss");
					stopAudioFocus();
					// Save last audio focus loss state
					lostFullAudioFocus = true;
					// This avoids a second pause call when the player is already paused.
					// lostFullAudioFocus is set either way, so a later gain can resume.
					if (!isPaused()) {
						pause();
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// Lost focus for a short time: mute on Fire TV, pause elsewhere
					LogManager.log(TAG, "Audio focus loss transient");
					if (Utils.isFireTV(getContext())) {
						mute();
					} else {
						pause();
					}
					lostFullAudioFocus = true;
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					// Lost focus for a short time, but it's ok to keep playing at an attenuated level
					LogManager.log(TAG,"Audio focus loss transient can duck");
					// Ducking lowers the volume only on an unmuted player, and records whether a
					// later gain should unmute it.
					if (!isMuted()) {
						// Ducking sets the volume through MuteHelper, which also keeps the mute
						// state.
						setVolume(MuteHelper.DUCK_VOLUME);
						shouldUnMuteAfterDucking = true;
					} else {
						shouldUnMuteAfterDucking = false;
					}
					break;
			}
		};
	}

	private boolean reactToAudioFocus() {
    	// With the flag off, focus changes are acted on only while the view is in the foreground.
    	if (reactToAudioFocusInTheBackground) {
    		return true;
		} else {
    		return !isInBackground;
		}
	}

	private void requestAudioFocus() {
		// Each call to getAudioFocusListener builds a new listener. The guard keeps the first
		// request, and its listener, until focus is abandoned.
		if (!audioFocusManager.isAudioFocusRequested()) {
			audioFocusManager.requestAudioFocus(getAudioFocusListener());
		}
	}

	private void stopAudioFocus() {
		if (audioFocusManager == null) return; // a licence refusal may stop the view before initialize()
		audioFocusManager.abandonAudioFocus();
	}

	private boolean isAudioFocusGained() {
    	return audioFocusManager.isAudioFocusGranted();
	}

	protected void abortPlayback() {
		LogManager.log(TAG, "Playback aborted!");
		setAbortPlayback(false);
		// This requires that sendAbortRequest supplied a listener; a null one throws here. The
		// flag is cleared first, so the abort is handled once, and the listener hears of it before
		// stop() and onDestroy() tear the player down.
		abortListener.abortActionCompleted();
		stop();
		onDestroy();
	}

	private void fireAllPlaybackCompleteIfNoPostrolls() {
		LogManager.log(TAG, "fireAllPlaybackCompleteIfNoPostrolls() ");
		// A null adsCount, meaning no ads were reported loaded, counts as no postrolls.
		boolean hasPostrolls = adsCount != null && adsCount.hasPostrolls();
		if (!hasPostrolls) {
			fireEvent(IPlayerEventsListener.PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED);
			LogManager.log(TAG, "fireAllPlaybackCompleteIfNoPostrolls() fired PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED");
		}
	}

	private void setAbortPlayback(boolean isNeedToAbort) {
		abortPlayback = isNeedToAbort;
	}

	protected boolean shouldAllowPlayback() {
		// With no license type selected, playback is refused before either license check runs.
		if (AMPLicenseManager.licenseTypeSelected == AMPLicenseManager.LICENSE_TYPE.NONE) {
			LogManager.error("AMPLicense", "No valid license was found, playback is not allowed");
			return false;
		} else {
			if (checkAES256License() || checkRSALicense()) {
				return true;
			}
		}
		return false;
	}

	private boolean checkRSALicense() {
		return mRSALicenseDecryption.isLicenseValid(mLicense) || mRSALicenseDecryption.getCause() == 0;
	}

	private boolean checkAES256License() {
		if (AMPLicenseManager.getInstance().isLicenseRetrieved()) {
			return AMPLicenseManager.getInstance().isLicenseValid(getContext());
		}
		// Before an AES-256 license response arrives, a pending request is enough to allow
		// playback. A later failed validation is handled by the listener set in the constructor.
		return AMPLicenseManager.getInstance().isLicenseRequested();
	}

	private void validateTriggeringErrorBeacon(int event_type) {
		if (errorBeacon == null) return;

		if(4 == event_type){
			// Event 4 reports an error to the beacon, and event 20 reports recovery. Without a
			// beacon, both are no-ops.
			errorBeacon.onErrorTriggered();
		}else if(20 == event_type){
			errorBeacon.onPlaybackBackNormal();
		}
	}

	/**
	 * Changes progress bar's visibility to whatever specified in the method's parameter.
	 * @param visible value to set on progressBar.setVisibility() method
     */
	private void changeProgressBarVisibility(boolean visible){
		// Without a progress bar control, nothing changes and events 29 and 30 are not fired at
		// all, so listeners cannot rely on them.
		if (mProgressBar == null) return;
		if (visible) {
			// This calls fireEvent again, which posts 29 or 30 to the same handler. Neither code
			// has a case in handleMessage, so the re-entry stops after one step. Giving either
			// code a case that changes visibility would make it loop.
			fireEvent(29);
			mProgressBar.setVisibility(VISIBLE);
		} else {
			fireEvent(30);
			mProgressBar.setVisibility(INVISIBLE);
		}
	}

	/**
	 * This method is used to fire events with arguments.
	 * @return a value indicating if the event dispatching was successful.
     */
	protected final boolean fireExtendedEvent(int event, int data1, int data2){
		boolean result = true;
		for ( IPlayerEventsListener listener : mListeners){
			// Null entries are skipped, so they neither throw nor affect the combined result.
			if (null != listener){
				result = listener.onPlayerExtendedEvent(event, data1, data2) && result;
			}
		}
		
		return result;
	}

	/**
	 * This method is used to fire events with arguments.
	 * @return a value indicating if the event dispatching was successful.
     */
	protected boolean fireExtendedEvent(int event, String data1, byte[] data2){
		boolean result = true;
		// Listeners are called in the order added, and all of them run regardless of earlier
		// results.
		for (int i=0; i<mSegmentInfoListeners.size(); i++){
			result = mSegmentInfoListeners.get(i).onPlayerExtendedEvent(event, data1, data2) && result;
		}
		
		return result;
	}

	/**
	 * This method is used to fire events with arguments and return a value indicating if the event dispatching 
	 * was successful.
	 * @return boolean indicating if the event dispatching was successful
     */
	protected boolean fireExtendedEvent(int event, String data1, int data2){
		boolean result = true;
		for (int i=0; i<mSegmentInfoListeners.size(); i++){
			result = mSegmentInfoListeners.get(i).onPlayerExtendedEvent(event, data1, data2) && result;
		}
		
		return result;
	}

	/**
	 * This method is used to load server parameters.
     */
	protected void loadServerParameters(){
		// The host lookup blocks on the network, so it runs off the calling thread. Until it
		// finishes, getServerIp and getServerPort return the earlier values, which start as "" and
		// 80.
		Thread t = new Thread(){
			@Override
			public void run(){
				try{
					URL url = new URL(mMediaResource.getResourceUrl());
					InetAddress addr = InetAddress.getByName(url.getHost());
					// Written from the worker thread. The fields are volatile so UI-thread readers
					// see the update.
					mServerIp = addr.getHostAddress();
					// URL.getPort() is -1 when the URL has no explicit port. The scheme default is
					// then used, for example 443 for https and 80 for http.
					mServerPort = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
				}
				catch(UnknownHostException e){
					e.printStackTrace();
				}catch (MalformedURLException e){
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
	

	/**
	 * This method is used to post debug data.
     */
	protected final void postDebugData(){
		Thread t = new Thread(){
			@Override
			public void run(){
				String deviceId = Utils.getDeviceId(getContext());
				// The Error field carries the last HTTP error code. Avg FPS prints -1 unless a
				// subclass reports frame rates.
				String report = String.format("Id: %s\r\nDevice: %s\r\nModel: %s\r\nAndroid Os: %s\r\nCpu Abi: %s\r\nScreen: %dx%d\r\nAvg FPS: %d\r\nUrl: %s\r\n" +
						"Streams:\r\n%s\r\n" +
						"Error: %d",
						deviceId, Build.DEVICE, Build.MODEL, Build.VERSION.RELEASE, Build.CPU_ABI, getWidth(), getHeight(), (int)getAvgFPS(),
						(null!=mMediaResource)? mMediaResource.getResourceUrl() : "", getStreamsInfo(), getLastHttpErrorCode());
				// The report is always logged, and is posted only when a debug URL is set.
				LogManager.log("Android Player Report", report);
				
				if (null==mDebugUrl) return;
				
				// fill in the placeholders of the debug URL
				try{
					// Each placeholder is replaced with a literal value. With a last HTTP error of
					// 404, "%ERRORCODE" becomes "404". A placeholder missing from the URL is left
					// out silently.
					String postUrl = mDebugUrl.replace("%DEVICE", deviceId)
										.replace("%TIME", "" + System.currentTimeMillis())
										.replace("%ERRORCODE", mLastHttpErrorCode+"");
					
	                String lineEnd = "\r\n";
	                String twoHyphens = "--";
	                String boundary = "*****";
	                URL url = new URL(postUrl);
					
	                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	                conn.setDoInput(true);
	                conn.setDoOutput(true);
	                conn.setUseCaches(false);
	                conn.setRequestMethod("POST");
	                conn.setRequestProperty("Connection", "Keep-Alive");
	                // The boundary declared here must match the "--*****" lines written into the
	                // body, or the server cannot split the multipart parts.
	                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
	               
	                DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );
	                dos.writeBytes(twoHyphens + boundary + lineEnd);
	                dos.writeBytes(lineEnd);
	                dos.writeBytes(report);
	                dos.writeBytes(lineEnd);
	                dos.writeBytes("\n\n\n********* LOG **********\n");
	                dos.writeBytes(Utils.getLogLines());
	                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

	                // Responses from the server (code and message)
	                dos.flush();
	                // Reading the response message is what completes the request, so the body has
	                // to be fully written and flushed before this.
	                final String msg = conn.getResponseMessage();
	                LogManager.log("Android Player Report", msg);
	                final int res = conn.getResponseCode();
	                LogManager.log("Android Player Report", res+""); 
	                dos.close();
				}catch (MalformedURLException e){
					e.printStackTrace();
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	public String getVersionDescription() {
		return "Java Lib Version: " + VERSION;
	}

	/**************** MEDIA PLAYER CONTROLS ****************/	
	/**
     * Pauses the video.
     */
	public abstract void pause();

	/**
	* Resumes the video.
	*/
	public abstract void resume();

	public float getPlaybackRate() {
		// 1 means normal speed. setPlaybackRate does nothing here, so this value never changes in
		// the base class.
		return 1;
	}

	public void setPlaybackRate(float rate, float duration) { }

	public Looper getCurrentLooper() {
		return null;
	}

	public AmpBasePlayer getAmpBasePlayer() {
		return null;
	}

	public void addId3TagsEventListener(ID3TagEventListener id3TagsEventListener) {}

	public void removeId3TagsEventListener(ID3TagEventListener id3TagsEventListener) {}

	public int getStreamType() {
		return C.TYPE_OTHER;
	}

	public void setAkamaiAlgorithmValue(int alg) {}

	public void setHLSStartingAlgorithm(int startingAlgorithmIndex){}

	public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {}

	public void setDownloadRequestProvider(DownloadRequestProvider downloadRequestProvider) {}

	public void setVideoQuality(int q) {}
}
