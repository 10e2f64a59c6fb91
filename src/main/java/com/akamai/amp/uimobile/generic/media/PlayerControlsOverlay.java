/*
 * Draws playback controls over a video player view, binds each control (found by resource id in an
 * inflated layout) to player actions, and keeps icons, labels and accessibility descriptions in
 * step with one shared ControlOverlayState. The host inflates a layout with setControlsLayout or
 * overrideControlsLayout, then calls the manage methods to bind widgets, then
 * setVideoPlayerContainer to attach the player and register for its events. Player events reach
 * onPlayerEvent, ad callbacks reach the IAdsComponentListener, and cast callbacks reach the
 * OTTDeviceEventsListener; each one updates the state and redraws controls. Clicks and scrub
 * releases become player calls plus numeric codes sent to every registered
 * IMediaPlayerControllerListener. Overlay visibility passes through setOverlayReady, which the
 * preroll flags can block, while AutoHideEffectHandler hides it again after interaction.
 */
package com.akamai.amp.uimobile.generic.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.cast.OTTDevice;
import com.akamai.amp.cast.OTTDeviceEventsListener;
import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.media.IPlayerEventsListener;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.plugins.VideoBasedPlugin;
import com.akamai.amp.ui.UIController;
import com.akamai.amp.ui.UIEventsListener;
import com.akamai.amp.ui.UserInterfacePlugin;
import com.akamai.amp.uimobile.R;
import com.akamai.amp.uimobile.generic.dialog.QualityPickerDialog;
import com.akamai.amp.uimobile.generic.listeners.IMediaPlayerControllerListener;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** @exclude */
public class PlayerControlsOverlay extends FrameLayout implements UserInterfacePlugin, IPlayerEventsListener {
    /**
     * Version string for this module.
     */
    public static final String VERSION = "9.10.1";
    /**
     * Serves as the log tag and as the module name passed with VERSION to
     * Utils.checkModuleVersion.
     */
    private static final String TAG = "PlayerControlsOverlay";
    //Widgets
    protected ImageButton playPauseButton;
    /**
     * Bound by manageScrubbing. Several paths use it without a null check (setTimeRemaining,
     * doCastInitSequence, setControlsVisibility, the skip and replay clicks), so manageScrubbing
     * must run before them.
     */
    protected SeekBar scrubBar;
    protected TextView currentPositionTextView;
    protected TextView videoDurationTextView;
    protected TextView timeRemainingTextView;
    /**
     * Bound in setupLiveNotification, which runs inside manageScrubbing.
     * setupScruBarAfterPlaybackStarted and updateLiveNotificationStatus use it directly, so it
     * must be bound whenever scrubBar is.
     */
    protected TextView liveNotificationTextView;
    protected ImageButton fullscreenButton;
    protected ImageButton replayToButton;
    protected ImageButton skipToButton;
    protected ImageButton qualityLevelsButton;
    /**
     * Hidden as soon as it is bound. Within this class only its icon changes afterwards.
     */
    protected ImageButton CCButton;
    protected ImageButton volumeButton;
    /**
     * Optional. While it is null, the show, hide, cache-clearing and update calls for thumbnails
     * all return early, so scrubbing works without previews.
     */
    protected ThumbnailContainer thumbnailContainer;
    //Global Variables
    protected Context mContext;
    /**
     * Set by setVideoPlayerContainer and cleared by removeVideoPlayerViewReference. Replay and
     * finished-stream seeks prepare the resource again through it.
     */
    protected VideoPlayerContainer mVideoContainer;
    /**
     * Player view the controls act on. Many handlers return early while it is null, but
     * updateThumbnail, updateQualityLevels, moveToLivePoint and the live-label click read it
     * directly.
     */
    protected VideoPlayerView mVideoView;
    /**
     * Ad plugin set through setVideoAdsPlayerView. handleAdsPlayPause reads it and does nothing
     * while it is null or inactive.
     */
    protected VideoBasedPlugin mAdsPlugin;
    /**
     * Built last in the constructor with this overlay. Most clicks restart its countdown, and
     * scrubbing or cast setup cancels it.
     */
    protected AutoHideEffectHandler autohideEffectHandler;
    /**
     * Single holder of paused, volume, captions, fullscreen, ad, live, DVR-position and
     * thumbnail-URL state. getCurrentOverlayState returns this same object, so changes made by
     * callers are seen by every method here.
     */
    protected ControlOverlayState currentOverlayState;
    /**
     * A copy-on-write list lets fireEvent iterate while a listener adds or removes listeners
     * without a ConcurrentModificationException.
     */
    protected List<IMediaPlayerControllerListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Set by setChromecastButton, which hides it. doCastInitSequence shows it and
     * setControlsVisibility toggles it.
     */
    protected View castButton;

    /**
     * Default icons, replaced by the wider managePlayPause and manageFullScreen overloads.
     */
    private int playIconId = R.mipmap.amp_play;
    private int pauseIconId = R.mipmap.amp_pause;
    private int replayIconId = R.mipmap.amp_replay;
    private int fullscreenIconId = R.mipmap.amp_fullscreen_btn;
    private int inlineScreenIconId = R.mipmap.amp_non_fullscreen_btn;
    /**
     * These ids stay unset until manageVolume, the four-argument manageSkipToPosition or
     * manageClosedCaptions supplies them.
     */
    private int volumeOnIconId;
    private int volumeOffIconId;
    private int fwdIconOnId;
    private int fwdIconOffId;
    private int CCOnIconId;
    private int CCOffIconId;

    /**
     * While a cast device is selected, play and pause change only the overlay state and fire
     * events, and the local player view is not paused or resumed.
     */
    private boolean isDeviceSelected = false;
    /**
     * Together with prerollPlayed, blocks setOverlayReady: while waiting and no preroll has
     * played, both show and hide requests are ignored.
     */
    private boolean waitForPreroll = false;
    /**
     * Set by onAdsStarted, onAdsError and onResumeContentRequested, any of which lifts the preroll
     * gate.
     */
    private boolean prerollPlayed = false;
    /**
     * When false, the next player event with code 18 only sets it back to true instead of updating
     * the overlay for ads.
     */
    private boolean showControlsAtStart = true;
    /**
     * Non-null only while registered. registerVolumeReceiver uses null as its guard against
     * registering twice.
     */
    private VolumeReceiver volumeLevelReceiver;
    private IntentFilter volumeChangeIntentFilter;

    // user interactivity
    private Runnable mLongPressed;
    /**
     * A no-argument Handler posts to the looper of the thread that built the view, so the delayed
     * long-press action runs on that thread.
     */
    private final Handler longPressHandler = new Handler();
    /**
     * When true and the overlay is INVISIBLE, a touch-down shows the controls only after the
     * long-press timeout.
     */
    private boolean enableLongPress = false;

    /**
     * Holds the UI event listeners from addUIEventListener and is told when scrubbing ends.
     */
    private UIController uiController;
    /**
     * Stored so that a scrub bar bound later by manageScrubbing can still receive the cue points.
     */
    private List<AdsInfo> cuePoints;
    /**
     * Kept from onAdsStarted so onAdsEnded can announce the same ad position, then cleared.
     */
    private AdsInfo latestAd;
    /**
     * Created in the constructor, so the null checks around it pass unless a subclass changes it.
     */
    private QualityPickerDialog qualityPickerDialog;
    /**
     * Sum of x and y at touch-down, used as a cheap single number for detecting movement. Reset to
     * 0 on up, cancel or large move.
     */
    private int coordinatesSum;

    /**
     * Only onCastAppInit changes the UI. Connect and disconnect are just logged.
     */
    private final OTTDeviceEventsListener ottDeviceEventsListener = new OTTDeviceEventsListener() {
        @Override
        public void onCastAppInit() {
            doCastInitSequence();
        }
        @Override
        public void onCastAppConnected(OTTDevice ottDevice) {
            LogManager.log(TAG, "onCastAppConnected");
        }
        @Override
        public void onCastAppDisconnected() {
            LogManager.log(TAG, "onCastAppDisconnected");
        }
    };

    /**
     * While dragging, auto-hide is suspended and a thumbnail preview follows the thumb. Seeking
     * happens once, on release, not on every progress step.
     */
    private final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also runs for programmatic setProgress calls, but updateThumbnail returns early
            // unless the thumbnail container is visible, so in practice only drags produce
            // previews.
            updateThumbnail(seekBar, progress);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            autohideEffectHandler.cancelAutoHide();
            showThumbnails();
            updateThumbnail(seekBar, seekBar.getProgress());
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Restarted before seeking so the controls stay visible for a full countdown after
            // release.
            autohideEffectHandler.startAutoHideCountDown();
            hideThumbnails();
            int progress = seekBar.getProgress();
            seekToPosition(progress);
            uiController.onScrubbingEnded();
        }
    };
    /**
     * Ad callbacks mapped onto overlay state. When isAdBreakBehaviorDisabled is true, most of them
     * return before touching the UI.
     */
    private final IAdsComponentListener iAdsComponentListener = new IAdsComponentListener() {
        @Override
        public void onAdsStarted(AdsInfo adInfo) {
            // Set before the disabled check so the preroll gate opens even when ad behavior is
            // disabled or adInfo is null.
            prerollPlayed = true;
            if (currentOverlayState.isAdBreakBehaviorDisabled() || adInfo == null) {
                return;
            }
            // Marks the ad as playing before the announcement, so manageControlBarVisibility now
            // hides rather than shows and setScrubBarProgress stops moving the bar.
            currentOverlayState.setAdPlaying(true);
            latestAd = adInfo;
            accessibilityAdStarted(adInfo);
        }
        @Override
        public void onAdsEnded() {
            if (currentOverlayState.isAdBreakBehaviorDisabled()) {
                return;
            }
            // Announces the end for the ad remembered at start. A null latestAd produces no
            // announcement.
            accessibilityAdEnded(latestAd);
            latestAd = null;
        }
        @Override
        public void onAdsError(String errorMsg) {
            // An ad error counts as a played preroll so setOverlayReady no longer ignores requests
            // and the controls can appear.
            prerollPlayed = true;
            currentOverlayState.setAdPlaying(false);
        }
        @Override
        public void onAdsLoaded(AdsCount adsCount) {
            if (adsCount == null) {
                return;
            }
            // Only prerolls make the overlay wait. waitForPreroll(true) also hides the controls
            // through setShowControlsAtStart(false).
            if (adsCount.hasPrerolls()) {
                waitForPreroll(true);
            }
        }
        @Override public void onAdsInitialized() {}
        @Override public void onAdsPaused() {}
        @Override public void onAdsResumed() {}
        @Override public void onAdBufferingStarted() {}
        @Override public void onAdBufferingEnded() {}
        @Override public void onAdsTrackProgress(int percentCompleted) {}
        @Override public void onAllPostrollsEnded() {}
        @Override
        public void onAdEvent() {
            // The isAdPlaying check stops the overlay update from repeating when the ad state is
            // already set.
            if (currentOverlayState.isAdBreakBehaviorDisabled()
                    || currentOverlayState.isAdPlaying()) {
                return;
            }
            currentOverlayState.setAdPlaying(true);
            updateOverlayDuringAds();
        }

        @Override
        public void onPauseContentRequested() {
            if (currentOverlayState.isAdBreakBehaviorDisabled()) {
                return;
            }
            currentOverlayState.setAdPlaying(true);
            updateOverlayDuringAds();
            // Hidden for the ad break. onAdBreakEnded makes it visible again.
            playPauseButton.setVisibility(View.INVISIBLE);
        }
        @Override
        public void onAdBreakStarted() {
        }

        @Override
        public void onResumeContentRequested() {
            prerollPlayed = true;
        }

        @Override
        public void onAdRequest() {
            // Nothing to do here
        }

        @Override
        public void onAdBreakEnded() {
            if (currentOverlayState.isAdBreakBehaviorDisabled()) {
                return;
            }
            // The ad break ended. Update to current UI state.
            currentOverlayState.setAdPlaying(false);
            // Brings back the button hidden in onPauseContentRequested. The rest of the controls
            // reappear on the next touch or player event.
            playPauseButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdsPlayheadUpdate(int msAdsPlayed) {
        }

        @Override
        public void onAdsTapped() {
            // A tap on an ad is handled like a touch-down on the video. Because isAdPlaying is
            // usually true here, that hides the controls rather than showing them.
            manageTouchEvents(MotionEvent.ACTION_DOWN);
        }

        @Override
        public void onAdSkipped() {
        }

        @Override
        public void onListenerRegistered() {
        }
    };

    /**
     * replay registers this before prepareResource, so the player created for the replayed stream
     * starts with autoplay on.
     */
    private final VideoPlayerContainer.VideoPlayerContainerCallback forceAutoplayCallback = new VideoPlayerContainer.VideoPlayerContainerCallback() {
        @Override
        public void onResourceReady(MediaResource mediaResource) {
            // Nothing to do here
        }

        @Override
        public void onResourceError(ErrorType errorType, Exception e) {
            // Nothing to do here
        }

        @Override
        public void onVideoPlayerCreated() {
            // Replayed content starts playing right away
            mVideoContainer.getVideoPlayer().shouldAutoPlay(true);
        }
    };

    /**
     * No layout is inflated here, so callers must inflate and bind widgets before using them.
     */
    public PlayerControlsOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.checkModuleVersion(TAG, VERSION);
        uiController = new UIController();
        // The state must exist before setOverlayReady(false) below, which reads it. With both
        // preroll flags false the gate passes and the overlay starts INVISIBLE.
        currentOverlayState = new ControlOverlayState();
        qualityPickerDialog = new QualityPickerDialog(context);
        mContext = context;
        setOverlayReady(false);
        setKeepScreenOn(true);
        // Keeps the overlay drawn above a sibling video view in the same parent.
        bringToFront();
        autohideEffectHandler = new AutoHideEffectHandler(this);
    }

    //Public Methods
    /**
     * Register an object to be notified of UI-related events.
     * @param eventsListener UI events listener to be notified of events.
     */
    public void addUIEventListener(UIEventsListener eventsListener) {
        uiController.addEventsListener(eventsListener);
    }

    /**
     * Get the current control overlay state.
     * @return Current ControlOverlayState
     */
    public ControlOverlayState getCurrentOverlayState() {
        return this.currentOverlayState;
    }

    /**
     * Set the new view to inflate and configure this component
     * @param viewLayoutResource view to inflate
     */
    public void setControlsLayout(int viewLayoutResource) {
        // Inflates with attachToRoot true, so the layout's views become children of this overlay.
        // Earlier children are not removed, so overrideControlsLayout is the way to swap layouts.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(viewLayoutResource, this, true);
    }

    /**
     * Replaces the current controls layout with a new one.
     * @param viewLayoutResource view to inflate
     */
    public void overrideControlsLayout(int viewLayoutResource) {
        // Old widget references are dropped before their views are removed so no handler acts on
        // detached views. The manage methods must then be called again to bind the new layout.
        this.nullifyWidgets();
        this.removeAllViews();
        setControlsLayout(viewLayoutResource);
        bringToFront();
    }

    /**
     * Set Reply To button to jump back and forth
     * @param btnOverlay Button
     * @param horizontalJump number to jump in seconds
     */
    public void manageReplayToPosition(int btnOverlay, int horizontalJump) {
        // The jump length in seconds is subtracted from the scrub position on each click. For
        // example, 10 moves from 25 to 15.
        currentOverlayState.setReplaytToInSeconds(horizontalJump);
        replayToButton = findViewById(btnOverlay);
        replayToButton.setOnClickListener(getReplayToButtonClickEvent());
    }

    /**
     * Set Skip To button to jump back and forth
     * @param btnOverlay Button
     * @param horizontalJump number to jump in seconds
     */
    public void manageSkipToPosition(int btnOverlay, int horizontalJump) {
        currentOverlayState.setSkipToInSeconds(horizontalJump);
        skipToButton = findViewById(btnOverlay);
        skipToButton.setOnClickListener(getSkipToButtonClickEvent());
    }

    /**
     * Set Skip To button to jump back and forth
     * @param btnOverlay Button
     * @param horizontalJump number to jump in seconds
     * @param fwdIconOnId On resource id
     * @param fwdIconOffId Off resource id
     */
    public void manageSkipToPosition(int btnOverlay, int horizontalJump,
                                     int fwdIconOnId, int fwdIconOffId) {
        // Icons are stored after binding, and confirmSkipToButtonState(true) shows the enabled
        // icon at once.
        manageSkipToPosition(btnOverlay, horizontalJump);
        this.fwdIconOnId = fwdIconOnId;
        this.fwdIconOffId = fwdIconOffId;
        confirmSkipToButtonState(true);
    }

    /**
     * Handle the button clicks to play or pause the video playback
     * @param btnOverlay btn the button to play/pause
     */
    public void managePlayPause(int btnOverlay) {
        // Needs the controls layout inflated first, because setupPlayPause uses the found button
        // right away.
        playPauseButton = findViewById(btnOverlay);
        setupPlayPause();
    }

    /**
     * Handle the button clicks to play or pause the video playback
     *
     * @param btnOverlay       btn the button to play/pause
     * @param playIconId       play play resource id
     * @param pauseIconId      play pause resource id
     */
    public void managePlayPause(int btnOverlay, int playIconId, int pauseIconId) {
        playPauseButton = findViewById(btnOverlay);
        this.playIconId = playIconId;
        this.pauseIconId = pauseIconId;
        setupPlayPause();
    }

    /**
     * Handle the button clicks to play or pause the video playback
     *
     * @param btnOverlay       btn the button to play/pause
     * @param playIconId       play play resource id
     * @param pauseIconId      play pause resource id
     * @param replayIconId     replay icon id
     */
    public void managePlayPause(int btnOverlay, int playIconId, int pauseIconId, int replayIconId) {
        playPauseButton = findViewById(btnOverlay);
        this.playIconId = playIconId;
        this.pauseIconId = pauseIconId;
        this.replayIconId = replayIconId;
        setupPlayPause();
    }

    /**
     * Sets a list of known ad breaks so that the SeekBar can display the positions of ad breaks.
     * @param cuePoints - the List of known ad breaks.
     */
    public void setCuePoints(List<AdsInfo> cuePoints) {
        // Stored even when no scrub bar is bound yet. If the bound bar is a CuePointSeekBar it
        // receives them now; otherwise manageScrubbing passes them later.
        this.cuePoints = cuePoints;

        setCurrentCuePoints();
    }

    /**
     * Handle the SeekBar to change the current position of the video playback
     *
     * @param scrubBarOverlay sb Seekbar
     * @param liveLabelOverlay label text view with LIVE label
     */
    public void manageScrubbing(int scrubBarOverlay, int liveLabelOverlay) {
        scrubBar = findViewById(scrubBarOverlay);
        // Order matters here: the live label must be bound before resetScrubBar, whose setup step
        // uses it directly.
        scrubBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        if (this.cuePoints != null) {
            setCurrentCuePoints();
        }

        setupLiveNotification(liveLabelOverlay);
        resetScrubBar();
    }

    /**
     * Handle the label to show the current position of the video playback
     * @param timeOverlay time text view
     */
    public void manageCurrentPosition(int timeOverlay) {
        currentPositionTextView = findViewById(timeOverlay);
        //Quick and dirty to turn off the current position text view
        currentPositionTextView.setVisibility(View.GONE);
    }

    /**
     * Handle the label to show the video duration
     * @param durationOverlay duration text view
     */
    public void manageVideoDuration(int durationOverlay) {
        videoDurationTextView = findViewById(durationOverlay);

        // When no player is attached yet, the label is filled in later by
        // setupScruBarAfterPlaybackStarted.
        if (mVideoView != null) {
            String duration = PlayerControlUtils.getStringFromSeconds(mVideoView.getTimelineDuration());
            setVideoDuration(duration);
        }
    }

    /**
     * Handle the label to show current stream time remaining
     * @param timeOverlay time text view
     */
    public void manageTimeRemaining(int timeOverlay) {
        // resetScrubBar makes this label visible again for live streams.
        timeRemainingTextView = findViewById(timeOverlay);
        //Turn off time remaining text view
        timeRemainingTextView.setVisibility(View.GONE);
    }

    /**
     * Mute or unmute the video
     * @param volumeOverlay volume button
     * @param volumeOnResource Volume on resource
     * @param volumeOffResource Volume off resource
     */
    public void manageVolume(int volumeOverlay, int volumeOnResource, int volumeOffResource) {
        // Icons are stored before the state check so confirmVolumeButtonState can draw the right
        // one.
        volumeOffIconId = volumeOffResource;
        volumeOnIconId = volumeOnResource;
        volumeButton = findViewById(volumeOverlay);
        volumeButton.setOnClickListener(getVolumeButtonClickEvent());
        // Copies the device's music-stream volume index into the state so the button starts in
        // step with the device.
        setNewVolumeLevel(getContext());

        // A system volume of 0 forces the muted state. A nonzero level leaves isVolumeOn as it
        // was.
        if (currentOverlayState.getPreviousVolumeLevel() == 0) {
            currentOverlayState.setVolumeOn(false);
        }
        confirmVolumeButtonState();
    }

    /**
     * Handles the show and hide of quality levels picker
     * @param qualityLevelsOverlay btn the quality levels button
     */
    public void manageQualityLevels(int qualityLevelsOverlay) {
        // The click toggles the quality dialog. The dialog gets its levels in updateQualityLevels
        // when the player reports the event handled by case 3.
        qualityLevelsButton = findViewById(qualityLevelsOverlay);
        qualityLevelsButton.setOnClickListener(getQualityLevelsButtonClickEvent());
    }

    /**
     * Handle the closed captions state of the video player
     * @param ccOverlay Closed captions button
     * @param ccOn On Resource
     * @param ccOff Off Resource
     */
    public void manageClosedCaptions(int ccOverlay, int ccOn, int ccOff) {

        // Icon ids are stored before the click listener and before confirmCCButtonState draws the
        // current state.
        CCButton = findViewById(ccOverlay);
        CCOnIconId = ccOn;
        CCOffIconId = ccOff;
        CCButton.setOnClickListener(getCCButtonClickEvent());
        CCButton.setVisibility(View.GONE);
        confirmCCButtonState();
    }

    /**
     * Handle the full screen resizing of the video player
     * @param screenOverlay btn the button for fullscreen or non-fullscreen resizing
     */
    public void manageFullScreen(int screenOverlay) {

        // The default overlay icons are used unless the three-argument overload supplied others.
        fullscreenButton = findViewById(screenOverlay);
        setupFullScreenButton();
    }

    /**
     * Handle the full screen resizing of the video player
     * @param screenOverlay btn the button for fullscreen or non-fullscreen resizing
     * @param inlineScreen Inline screen resource id
     * @param fullScreen Full screen resource id
     */
    public void manageFullScreen(int screenOverlay, int inlineScreen, int fullScreen) {
        fullscreenIconId = fullScreen;
        inlineScreenIconId = inlineScreen;
        fullscreenButton = findViewById(screenOverlay);
        setupFullScreenButton();
    }

    /**
     * Register an object to be notified of the video playback change events
     * Simple add in the onResume method and remove in onPause
     * @param listener IMediaPlayerControllerListener
     */
    public void addEventsListener(IMediaPlayerControllerListener listener) {
        // Null is ignored. The list accepts duplicates, so a listener added twice receives each
        // event twice.
        if (listener == null) {
            return;
        }
        mListeners.add(listener);
    }

    /**
     * Unregister an object that is looking for the video playback change events
     * @param listener IMediaPlayerControllerListener
     */
    public void removeEventListener(IMediaPlayerControllerListener listener) {
        // Removes one occurrence. A listener added twice stays registered once.
        mListeners.remove(listener);
    }

    /**
     * Unregister all listeners registered.
     */
    public void removeAllEventListener(){
        // Clears both the button-event listeners and the UI event listeners held by uiController.
        mListeners.clear();
        uiController.clearListeners();
    }

    /**
     * Register a video player view with the controller to send controller events
     *
     * @param videoContainerView VideoPlayer
     */
    @Override
    public void setVideoPlayerContainer(VideoPlayerContainer videoContainerView) {
        // Stored before the null check, so passing null clears only the container and leaves the
        // previous mVideoView in place.
        mVideoContainer = videoContainerView;
        if (videoContainerView == null) return;

        mVideoView = videoContainerView.getVideoPlayer();

        if (mVideoView != null) {
            // Registers this overlay for player events and routes every touch on the player view
            // through handleTouch, passing the overlay's own visibility. performClick keeps
            // accessibility click handling, and returning true consumes the touch.
            mVideoView.addEventsListener(this);
            mVideoView.addOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    handleTouch(event, v, getVisibility());
                    performClick();
                    return true;
                }
            });
        } else {
            LogManager.error("UI", "Video player View is not ready");
        }
    }

    /**
     * Retrieve AMP Ads component listeners. These listeners should be registered in order to support
     * AMP Ads integrations.
     * @return An IAdsComponentListener
     */
    public IAdsComponentListener getAdsComponentListener() {
        // The host registers this with its ads component. Without it, the ad-state handling in
        // this class never runs.
        return iAdsComponentListener;
    }


    /**
     * Sets the resource id of the ThumbnailContainer to display thumbnails while scrubbing.
     *
     * @param thumbnailContainerRes the resource id for the ThumbnailContainer view
     */
    public void manageThumbnails(int thumbnailContainerRes) {
        thumbnailContainer = findViewById(thumbnailContainerRes);
        // Must be called after the controls layout is inflated, since the container is found and
        // inflated right away.
        thumbnailContainer.inflateThumbnailContainer();
    }
    /**
     * Set long press to true to manage on hold touches: default is false.
     * When enabled, a hidden overlay only shows up after the video is touched and held.
     * @param setLongPress true to show the hidden overlay on long press only
     */
    public void enableLongPress(boolean setLongPress) {
        // Affects only touch-downs while the overlay is INVISIBLE, as checked in handleTouch.
        this.enableLongPress = setLongPress;
    }

    public OTTDeviceEventsListener getOttDeviceEventsListener() {
        return this.ottDeviceEventsListener;
    }

    public void setVideoAdsPlayerView(VideoBasedPlugin adsPlugin){
        this.mAdsPlugin = adsPlugin;
    }

    /**
     * Ads Callbacks should call this method to update the component state and UI during ads playback
     * - e.g. onAdsPaused(), onAdsResumed(), onAdsStarted(), onAdsEnded(), etc..
     */
    public void updateOverlayDuringAds() {
        // With no ad playing this shows the controls and starts auto-hide; during an ad it hides
        // them.
        manageControlBarVisibility(!currentOverlayState.isAdPlaying());
    }

    /**
     * Also removes every registered listener, not only the player link, so callers must add
     * listeners again after reattaching.
     */
    public void removeVideoPlayerViewReference(){
        this.removeAllEventListener();
        if(mVideoView != null){
            mVideoView.removeEventsListener(this);
        }
        mVideoContainer = null;
        mVideoView = null;
    }

    public SeekBar getSeekBar(){
        return scrubBar;
    }

    /**
     * Show or hide adaptive bitrate quality picker dialog.
     * @param show true to show the dialog, false to hide it
     */
    public void showQualityPicker(boolean show){
        // hide keeps the dialog instance so it can be shown again later.
        if(qualityPickerDialog != null){
            if(show){
                qualityPickerDialog.show();
            } else {
                qualityPickerDialog.hide();
            }
        }
    }

    /**
     * @return whether quality picker is displaying or not
     */
    public boolean isQualityPickerShowing(){
        if(qualityPickerDialog != null){
            return qualityPickerDialog.isShowing();
        }
        return false;
    }

    /**
     * Sets the current quality level in the quality picker dialog.
     * @param level index of the quality level to check
     */
    public void setQualityLevel(int level){
        if(qualityPickerDialog == null){
            return;
        }
        // The index is passed straight to the dialog, which marks that entry as checked.
        qualityPickerDialog.setCheckedItem(level);
    }

    /**
     * The content description names the action the button will do, so an on state reads "mute".
     */
    public void confirmVolumeButtonState() {
        if(volumeButton == null){
            return;
        }
        if (currentOverlayState.isVolumeOn()) {
            PlayerControlUtils.changeButtonIcon(volumeButton, volumeOnIconId);
            volumeButton.setContentDescription(mContext.getString(R.string.mute));
        } else {
            PlayerControlUtils.changeButtonIcon(volumeButton, volumeOffIconId);
            volumeButton.setContentDescription(mContext.getString(R.string.unmute));
        }
    }

    public void setCCButtonState(boolean on){
        // Once the user has pressed the captions button, programmatic calls are ignored so the
        // user's choice wins.
        if (currentOverlayState.hasCCButtonBeenPressed()) {
            return;
        }
        currentOverlayState.setCCOn(on);
        confirmCCButtonState();
    }

    /**
     * Turn or turn off volume
     */
    public void handleVolume() {
        //Need to check for null, because this can be called from volume receiver
        if (mVideoView != null) {
            // The event fires before the player is muted or unmuted, so listeners see the change
            // before it happens. The state then flips and the icon is redrawn.
            if (currentOverlayState.isVolumeOn()){
                fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_VOLUME_OFF);
                mVideoView.mute();
                currentOverlayState.setVolumeOn(false);
                if(volumeButton != null) {
                    volumeButton.setContentDescription(mContext.getString(R.string.volume_disabled));
                }
            } else {
                fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_VOLUME_ON);
                mVideoView.unmute();
                currentOverlayState.setVolumeOn(true);
                if(volumeButton != null) {
                    volumeButton.setContentDescription(mContext.getString(R.string.volume_enabled));
                }
            }
        }
        // Runs even without a player, so the icon still follows whatever state the caller set.
        confirmVolumeButtonState();
    }

    public void fullScreenActionTriggered(boolean fullScreen) {
        // Only the state and icon change here. Resizing is left to whoever handles the fullscreen
        // event.
        currentOverlayState.setFullScreen(fullScreen);
        confirmFullScreenButtonState();
    }

    public void onDeviceSelected() {
        // Casting starts in a playing state with the pause icon. handlePlayPause then skips local
        // pause and resume while this flag stays set.
        isDeviceSelected = true;
        currentOverlayState.setPaused(false);
        confirmPlayPauseState();
    }

    public void onDeviceUnselected() {
        isDeviceSelected = false;
    }



    //Protected Methods
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Utils.checkModuleVersion(TAG, VERSION);
    }

    protected void setOverlayReady(boolean status) {
        // While a preroll is expected and none has played, both show and hide are ignored and
        // overlayReady is left unchanged. For example, waitForPreroll true with prerollPlayed
        // false returns here.
        if ((!prerollPlayed && waitForPreroll)) {
            return;
        }
        currentOverlayState.setOverlayReady(status);
        if (status) {
            // Raised above siblings before becoming visible so the controls are not drawn under
            // the video.
            bringToFront();
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    /** Controls need to react when there is a new set of cue points available , what is to say
     * when the CuePointSeekBar needs to update its underlying data set.
     */
    private void setCurrentCuePoints() {
        // Cue points reach only a CuePointSeekBar. A plain SeekBar ignores them.
        if(cuePoints == null) {
            return;
        }

        if(scrubBar instanceof CuePointSeekBar) {
            ((CuePointSeekBar) scrubBar).setCuePoints(cuePoints);
        }
    }

    //Private Methods
    private void nullifyWidgets() {
        // Clears only the control widgets. thumbnailContainer and castButton keep their
        // references.
        playPauseButton = null;
        scrubBar = null;
        currentPositionTextView = null;
        videoDurationTextView = null;
        timeRemainingTextView = null;
        liveNotificationTextView = null;
        fullscreenButton = null;
        replayToButton = null;
        skipToButton = null;
        qualityLevelsButton = null;
        CCButton = null;
        volumeButton = null;
    }

    private void updateQualityLevels(){
        // Needs a player. The dialog always gets the view, but quality levels are loaded only for
        // streams that are not audio-only.
        qualityPickerDialog.setVideoPlayerView(mVideoView);
        if(!mVideoView.isAudioOnly()){
            qualityPickerDialog.setQualityLevels(mVideoView.getQualityLevels());
        }
    }

    private void confirmPlayPauseState() {
        // The paused state shows the play icon and the "play" description, because the button
        // offers the opposite action.
        if (currentOverlayState.isPaused()) {
            PlayerControlUtils.changeButtonIcon(playPauseButton, playIconId);
            playPauseButton.setContentDescription(mContext.getString(R.string.play));
        } else {
            PlayerControlUtils.changeButtonIcon(playPauseButton, pauseIconId);
            playPauseButton.setContentDescription(mContext.getString(R.string.pause));
        }
    }

    private void confirmFullScreenButtonState() {
        if(fullscreenButton == null){
            return;
        }
        // In fullscreen the icon shows the inline-screen image, again naming the action the button
        // offers.
        if (currentOverlayState.isFullScreen()) {
            PlayerControlUtils.changeButtonIcon(fullscreenButton, inlineScreenIconId);
            fullscreenButton.setContentDescription(mContext.getString(R.string.exit_fullscreen));
        } else {
            PlayerControlUtils.changeButtonIcon(fullscreenButton, fullscreenIconId);
            fullscreenButton.setContentDescription(mContext.getString(R.string.enable_fullscreen));
        }
    }

    private void confirmCCButtonState() {
        if (currentOverlayState.isCCOn()) {
            PlayerControlUtils.changeButtonIcon(CCButton, CCOnIconId);
        } else {
            PlayerControlUtils.changeButtonIcon(CCButton, CCOffIconId);
        }
    }

    private void confirmSkipToButtonState(boolean state) {
        // true draws the enabled skip-forward icon; false draws the disabled one.
        if (state) {
            PlayerControlUtils.changeButtonIcon(skipToButton, fwdIconOnId);
        } else {
            PlayerControlUtils.changeButtonIcon(skipToButton, fwdIconOffId);
        }
    }

    private void resetCaptions(){
        // Flip the state so that onCaptionsButton restores it and fires the matching event.
        boolean ccState = !currentOverlayState.isCCOn();
        currentOverlayState.setCCOn(ccState);
        onCaptionsButton();
    }

    private void resetScrubBar(){
        if (mVideoView == null) {
            return;
        }

        // Live streams show the remaining-time label and VOD shows the position label.
        // setCurrentPosition and setTimeRemaining may hide them again on their next update.
        if(mVideoView.isLive()) {
            if (timeRemainingTextView != null) {
                timeRemainingTextView.setVisibility(View.VISIBLE);
            }
        } else if (currentPositionTextView != null){
            currentPositionTextView.setVisibility(View.VISIBLE);
        }

        // A DVR position of 0 means none has been set yet, so it is seeded with the full timeline
        // duration, the live edge.
        if (currentOverlayState.getCurrentDVRPosition() == 0) {
            currentOverlayState.setCurrentDVRPosition(mVideoView.getTimelineDuration());
        }

        setupScruBarAfterPlaybackStarted(mVideoView.getCurrentTimelinePosition());
        setScrubBarProgress(mVideoView.getCurrentTimelinePosition());
    }

    protected void handleTouch(MotionEvent event, View v, int visibility) {
        // Masking drops the pointer-index bits so multi-touch actions compare correctly. Only a
        // touch-down on the player view itself toggles the controls.
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        boolean actionDown = (action == MotionEvent.ACTION_DOWN) && (v == mVideoView);

        if (actionDown) {
            // Only INVISIBLE takes the long-press path. A GONE overlay toggles at once like a
            // visible one.
            if (enableLongPress && visibility == View.INVISIBLE) {
                coordinatesSum = (int) (event.getX() + event.getY());
                manageLongTouchEvents(action);
            } else {
                manageTouchEvents(action);
            }
        }

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                coordinatesSum = 0;
                longPressHandler.removeCallbacks(mLongPressed);
                break;
            case MotionEvent.ACTION_MOVE:
                int newCoordinates = (int) (event.getX() + event.getY());
                // The move threshold is 50 in the x-plus-y sum. For example, a down at (100,200)
                // gives 300; a move to (130,230) gives 360, a change of 60, so the pending long
                // press is cancelled.
                if (Math.abs(coordinatesSum - newCoordinates) > 50) {
                    coordinatesSum = 0;
                    longPressHandler.removeCallbacks(mLongPressed);
                }
                break;
        }
    }

    private void doCastInitSequence() {
        LogManager.log(TAG, "onCastAppConnected");
        // Shows the controls, which starts the auto-hide countdown; the cancelAutoHide at the end
        // must come after it so the cast controls stay on screen.
        manageControlBarVisibility(true);
        scrubBar.setVisibility(View.INVISIBLE);
        if(fullscreenButton != null) {
            fullscreenButton.setVisibility(View.INVISIBLE);
        }
        // false draws the play icon, ready for the user to start playback on the cast device.
        setPlayButtonState(false);
        playPauseButton.setVisibility(View.VISIBLE);
        if (castButton != null) {
            castButton.setVisibility(View.VISIBLE);
        }
        autohideEffectHandler.cancelAutoHide();
    }

    private void manageLongTouchEvents(final int action) {
        // The runnable captures the touch action and replays it as a normal toggle after the
        // system long-press timeout, unless handleTouch removes it first.
        mLongPressed = new Runnable() {
            @Override
            public void run() {
                manageTouchEvents(action);
            }
        };

        longPressHandler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
    }

    private float calculateNewX(SeekBar seekBar) {
        int[] locationOnScreen = new int[2];
        seekBar.getLocationInWindow(locationOnScreen);

        int currentX = locationOnScreen[0];

        // Converts the thumb centre to window x, then centres the preview on it. For example, a
        // bar at x 40 with thumb centre 200 and offset 16 gives 256; a 160-wide container then
        // starts at 176.
        float thumbCenterX = currentX + seekBar.getThumb().getBounds().centerX() + seekBar.getThumbOffset();
        float newX = thumbCenterX - (thumbnailContainer.getWidth() / 2f);

        float maxX = getWidth();
        float thumbWidth = thumbnailContainer.getWidth();

        // Clamps the preview to DEFAULT_THUMBNAIL_BOUNDARY from the left edge and to the overlay
        // width minus container width and boundary on the right.
        if (newX < ThumbnailContainer.DEFAULT_THUMBNAIL_BOUNDARY) {
            newX = ThumbnailContainer.DEFAULT_THUMBNAIL_BOUNDARY;
        } else {
            newX = Math.min(newX, maxX - (thumbWidth + ThumbnailContainer.DEFAULT_THUMBNAIL_BOUNDARY));
        }

        return newX;
    }

    private String resolveThumbnailRelativePath(String thumbnailRelativePath) {
        String base = mVideoView.getThumbnailsBasePath();
        String thumbnailResolvedPath = thumbnailRelativePath;

        // The base is prepended with no separator added. With no base, the cue text is used as the
        // whole path.
        if(base != null){
            thumbnailResolvedPath = String.format("%s%s", base, thumbnailRelativePath);
        }

        return thumbnailResolvedPath;
    }

    private void showThumbnails() {
        if (thumbnailContainer == null) {
            return;
        }

        //TODO: Show the thumbnailContainer using an animation in the user interface plugin
        thumbnailContainer.setVisibility(VISIBLE);
    }

    private void hideThumbnails() {
        if (thumbnailContainer == null) {
            return;
        }

        //TODO: Hide the thumbnailContainer using an animation in the user interface plugin
        thumbnailContainer.setVisibility(INVISIBLE);
    }

    private void clearThumbnailsCache() {
        if (thumbnailContainer == null) {
            return;
        }

        thumbnailContainer.clearMemory();
    }

    private void updateThumbnail(SeekBar seekBar, int progress) {
        // Previews need a bound, visible container and thumbnails enabled on the player.
        // mVideoView is read without a null check, so a player must be attached.
        if (thumbnailContainer == null || thumbnailContainer.getVisibility() != VISIBLE || !mVideoView.areThumbnailsEnabled()) {
            return;
        }

        String time = PlayerControlUtils.getStringFromSeconds(progress);
        thumbnailContainer.updateTargetTime(time);
        try {
            // Scrub progress is a timeline position, converted to a stream position before the
            // thumbnail lookup. The first cue's text is the image path.
            int timelinePosition = mVideoView.getTimelineStreamPosition(seekBar.getProgress());
            List<Cue> cues = mVideoView.getThumbnailByPosition(timelinePosition);
            Cue cue = cues.get(0);

            // Get the cue info from the player
            String thumbnailResolvedPath = resolveThumbnailRelativePath(cue.text.toString());

            // Sprites have the same thumbnail image along their scrub bar time range.
            // Verify if we are still in the same thumbnail as the previous sprite.
            if(!thumbnailResolvedPath.equals(currentOverlayState.getCurrentThumbnailUrl())) {
                currentOverlayState.setCurrentThumbnailUrl(thumbnailResolvedPath);
            }

            // Tell the thumbnailContainer to update its image
            thumbnailContainer.updateThumbnailImage(thumbnailResolvedPath);
        } catch(NullPointerException|IndexOutOfBoundsException e){
            Log.e(TAG, "Valid thumbnail not yet found");
            thumbnailContainer.clearThumbnailImage();
        }

        // Position is updated even after a lookup failure so the empty preview still follows the
        // thumb.
        float xAxis = calculateNewX(seekBar);
        thumbnailContainer.setX(xAxis);
    }

    protected void manageTouchEvents(int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            int visibility = getVisibility();
            // Toggles: a visible overlay is asked to hide, and any other visibility is asked to
            // show.
            boolean status = visibility != VISIBLE;
            manageControlBarVisibility(status);
        }
    }

    protected void manageControlBarVisibility(boolean status) {
        // An ad in progress turns a show request into a hide. Only a show restarts the auto-hide
        // countdown.
        boolean shouldShowControlsOverlay = (status && !currentOverlayState.isAdPlaying());
        if (shouldShowControlsOverlay) {
            setOverlayReady(true);
            autohideEffectHandler.startAutoHideCountDown();
        } else {
            setOverlayReady(false);
        }
    }

    private void updateLiveNotificationStatus(int seekTime) {
        boolean showSkipForwardBtn = true;
        // At the live point there is nothing to skip forward to
        if(seekTime == mVideoView.getTimelineDuration()) {
            liveNotificationTextView.setTextColor(Color.WHITE);
            showSkipForwardBtn = false;
        } else {
            liveNotificationTextView.setTextColor(Color.GRAY);
        }

        enableSkipForwardButton(showSkipForwardBtn);
    }

    private void seekToPosition(int seekTime) {
        int videoPosition;

        if (mVideoView == null) {
            return;
        }

        // Recording the request time makes setScrubBarProgress ignore player position updates for
        // UPDATE_TIME_INTERVAL_IN_MILLISECONDS, so the bar does not jump back before the seek
        // lands.
        currentOverlayState.setLastTimeUpdateRequested();

        if (mVideoView.isLive()) {
            // Without a timeline, progress is a percentage on a 0 to 100 bar. For example, 50 on
            // an 1800-second DVR window gives 50 * 1800 / 100 = 900.
            if (mVideoView.getTimelineDuration() == 0) {
                // Without a timeline the seek time is a percentage of the DVR window
                seekTime = seekTime * (int) mVideoView.getDVRLength() / 100;
            } else {
                updateLiveNotificationStatus(seekTime);
            }
            // The live DVR position is recorded after the conversion, so it holds seconds, not a
            // percentage.
            currentOverlayState.setCurrentDVRPosition(seekTime);
        }

        if ( mVideoView.isFinished() && mVideoView.getStreamUrl() != null && mVideoView.getStreamUrl().length() > 0) {
            // Playback has ended, so the stream is prepared again instead of seeking.
            mVideoContainer.prepareResource(mVideoView.getStreamUrl());
        } else {
            // The timeline value is converted to a stream position because that is what seek
            // expects.
            videoPosition = mVideoView.getTimelineStreamPosition(seekTime);
            mVideoView.seek(videoPosition);
        }

        // Labels are updated from the requested time instead of waiting for the player to report
        // the new position.
        String currentTime = PlayerControlUtils.getStringFromSeconds(seekTime);
        setCurrentPosition(currentTime);
        setTimeRemaining();

        fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_SEEK);
    }

    private void setScrubBarProgress(int currentPosition) {

        // Skipped with no bar, during ads, or while the user is pressing the bar, so live updates
        // do not fight a drag.
        if (scrubBar == null || currentOverlayState.isAdPlaying() || scrubBar.isPressed()) {
            return;
        }

        long currTime = System.currentTimeMillis();
        long lastTime = currentOverlayState.getLastTimeUpdateRequested();

        // Also skipped inside the interval after a user seek, and for positions past the bar's
        // max, which setMax only updates in setupScruBarAfterPlaybackStarted.
        if((currTime - lastTime) > ControlOverlayState.UPDATE_TIME_INTERVAL_IN_MILLISECONDS && (currentPosition <= scrubBar.getMax())) {
            scrubBar.setProgress(currentPosition);
            setCurrentPosition(PlayerControlUtils.getStringFromSeconds(currentPosition));
            setTimeRemaining();
        }
    }

    private void handlePlayPause() {
        if (mVideoView == null) {
            return;
        }

        // A finished stream replays only when it still has a non-empty URL; otherwise the click
        // does nothing but redraw the icon.
        if (mVideoView.isFinished()) {
            String currentUrl = mVideoView.getStreamUrl();
            if (currentUrl != null && !currentUrl.isEmpty()) {
                replay();
            }
        } else if (currentOverlayState.isPaused()) {
            // With a cast device selected, only the state, events and description change, because
            // playback runs on the remote device.
            if (!isDeviceSelected) {
                mVideoView.resumeAndRequestAudioFocus();
            }

            fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PLAY);
            playPauseButton.setContentDescription(mContext.getString(R.string.pause));
            currentOverlayState.setPaused(false);
        } else {
            if (!isDeviceSelected) {
                mVideoView.pause();
            }

            //Call event listener
            fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PAUSE);

            //Update the button
            playPauseButton.setContentDescription(mContext.getString(R.string.play));
            currentOverlayState.setPaused(true);
        }

        // Redraws the icon from the new state: after a pause it shows play, after a resume it
        // shows pause.
        setPlayButtonState(!currentOverlayState.isPaused());
    }

    private void handleAdsPlayPause() {
        // Only acts on an active plugin. The icon follows the new state: if the plugin was
        // playing, it is paused and the play icon is drawn.
        if (mAdsPlugin == null || !mAdsPlugin.isPluginActive()) {
            return;
        }
        boolean pluginPlaying = mAdsPlugin.isPluginPlaying();
        if (pluginPlaying) {
            mAdsPlugin.pausePluginContent();
        } else {
            mAdsPlugin.resumePluginContent();
        }
        setPlayButtonState(!pluginPlaying);
    }

    private void setPlayButtonState(Boolean state) {
        if(playPauseButton == null){
            return;
        }
        // true means playing, so the button shows the pause icon.
        if (state) {
            PlayerControlUtils.changeButtonIcon(playPauseButton, pauseIconId);
        } else {
            PlayerControlUtils.changeButtonIcon(playPauseButton, playIconId);
        }
    }

    private void replay() {
        // Resets the bar to 0 before reloading; the guards in setScrubBarProgress can skip this
        // during ads or right after a seek.
        setScrubBarProgress(0);
        // The callback is added before prepareResource so it is in place when the new player view
        // is created.
        mVideoContainer.addVideoPlayerContainerCallback(forceAutoplayCallback);
        mVideoContainer.prepareResource(mVideoView.getStreamUrl());
        // Listeners receive REPLAY followed by PLAY, matching the automatic start.
        fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_REPLAY);
        fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PLAY);
    }

    private void setupPlayPause() {
        // Draws from the stored state first, then lets the player's actual paused state override
        // the icon.
        confirmPlayPauseState();

        if (mVideoView != null && mVideoView.isPaused()) {
            setPlayButtonState(false);
        }

        // setPlayButtonClickListener can later replace this listener.
        playPauseButton.setOnClickListener(getPlayPauseButtonClickEvent());
    }

    private void setupFullScreenButton(){
        if(fullscreenButton == null){
            // Quietly does nothing when the id was not found in the layout.
            return;
        }
        fullscreenButton.setOnClickListener(getFullScreenButtonClickEvent());
        confirmFullScreenButtonState();
    }

    protected void setPlaybackEndedState() {
        currentOverlayState.setHasPlaybackEnded(true);

        // The play button turns into a replay button. handlePlayPause sees isFinished and calls
        // replay.
        PlayerControlUtils.changeButtonIcon(playPauseButton, replayIconId);
        // Jumping makes no sense after the end, so these are hidden until setPlaybackStartedState.
        if(replayToButton != null) {
            replayToButton.setVisibility(View.INVISIBLE);
        }
        if(skipToButton != null) {
            skipToButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void setPlaybackStartedState() {
        currentOverlayState.setHasPlaybackEnded(false);

        // The auto-hide countdown restarts whenever playback starts.
        autohideEffectHandler.startAutoHideCountDown();
        enablePlayPauseButton(true);

        // A paused start, as set for non-autoplay streams, keeps the play icon.
        if (!currentOverlayState.isPaused()) {
           setPlayButtonState(true);
        }

        if (mVideoView != null) {
            setupScruBarAfterPlaybackStarted(mVideoView.getCurrentTimelinePosition());
        }

        // Don't bring back Ad restricted buttons. If they were originally hidden, let them stay
        // hidden.
        if (!currentOverlayState.isAdPlaying()) {
            if(replayToButton != null) {
                replayToButton.setVisibility(View.VISIBLE);
            }
            if(skipToButton != null) {
                skipToButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setCurrentPosition(String time) {
        if (currentPositionTextView == null){
            return;
        }

        // If LIVE, just make it gone (don't display it).
        if (mVideoView != null && mVideoView.isLive()) {
            currentPositionTextView.setVisibility(View.GONE);
        }
        // The text is still set on a live stream, so the label is current if it is shown again.
        currentPositionTextView.setText(time);
    }

    private void setTimeRemaining() {
        if (timeRemainingTextView == null || mVideoView == null) {
            return;
        }

        // VOD hides this label. Only live streams keep it visible.
        if (!mVideoView.isLive()) {
            timeRemainingTextView.setVisibility(View.GONE);
        }

        // Remaining time is duration minus scrub progress. For example, 600 minus 150 gives 450
        // seconds, shown with a leading minus when that option is on and the value is not 0.
        int timeToEnd = mVideoView.getTimelineDuration() - scrubBar.getProgress();
        String timeRemaining;

        if (currentOverlayState.isShowingNegativeTimeRemaining() && timeToEnd != 0) {
            timeRemaining = String.format("-%s", PlayerControlUtils.getStringFromSeconds(timeToEnd));
        } else {
            timeRemaining = PlayerControlUtils.getStringFromSeconds(timeToEnd);
        }

        timeRemainingTextView.setText(timeRemaining);
    }

    private void setVideoDuration(String duration) {
        if (videoDurationTextView == null) {
            return;
        }
        videoDurationTextView.setVisibility(View.VISIBLE);
        videoDurationTextView.setText(duration);
    }

    private void setupScruBarAfterPlaybackStarted(int currentPosition) {
        if ((scrubBar == null) || (mVideoView == null)) {
            return;
        }

        // The duration label is set before the branch so both live and VOD show it.
        final int timelineDuration = mVideoView.getTimelineDuration();
        String videoDuration = PlayerControlUtils.getStringFromSeconds(timelineDuration);
        setVideoDuration(videoDuration);

        if (timelineDuration > 0) {
            // With a timeline, the bar spans its whole length in seconds and is enabled.
            scrubBar.setMax(timelineDuration);
            enableScrubBar(true);

            if (mVideoView.isLive()) {
                liveNotificationTextView.setVisibility(View.VISIBLE);
                //Update initial scrubbar position
                scrubBar.setProgress(mVideoView.getPositionInDVR());

                //Update current position
                String currentTime = PlayerControlUtils.getStringFromSeconds(currentPosition);
                setCurrentPosition(currentTime);

                //Update Time Remaining
                setTimeRemaining();

                // At the live edge it seeks to live; behind it, the label goes gray and the bar
                // follows the current position.
                if(currentPosition == timelineDuration) {
                    moveToLivePoint();
                } else {
                    updateLiveNotificationStatus(currentPosition);

                    scrubBar.setProgress(currentPosition);
                    setScrubBarProgress(currentPosition);
                }
            } else {
                liveNotificationTextView.setVisibility(View.GONE);
            }
        } else {
            liveNotificationTextView.setVisibility(View.VISIBLE);
            // With no timeline, the bar is pinned full and disabled. seekToPosition then treats
            // progress as a percentage of the DVR window.
            scrubBar.setMax(100);
            scrubBar.setProgress(100);
            enableScrubBar(false);
        }
    }

    private int getCurrentVolumeLevel(Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Returns the device's music-stream volume index, not a percentage, and 0 means silent.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void handleVolumeChanges(int event) {
        // Runs for every player event before onPlayerEvent's own switch: code 21 stops volume
        // tracking and code 22 starts it.
        switch (event) {
            case 21:
                unregisterVolumeReceiver(getContext());
                break;
            case 22:
                registerVolumeReceiver(getContext());
                break;
        }
    }

    private void enableScrubBar(boolean status) {
        if(scrubBar != null){
            scrubBar.setEnabled(status);
        }
    }

    private void enablePlayPauseButton(boolean status) {
        if(playPauseButton != null){
            playPauseButton.setEnabled(status);
        }
    }

    private void moveToLivePoint() {
        // Does nothing unless the state marks the stream as live, so clicks or events on VOD are
        // ignored.
        if (currentOverlayState.isLive()) {
            if(liveNotificationTextView != null) {
                liveNotificationTextView.setTextColor(Color.WHITE);
                enableSkipForwardButton(false);
            }

            mVideoView.seekToLive();
            // After seeking to live, the DVR position becomes the full timeline duration and the
            // bar and labels are drawn at that point.
            currentOverlayState.setCurrentDVRPosition(mVideoView.getTimelineDuration());

            if (scrubBar != null) {
                scrubBar.setProgress(currentOverlayState.getCurrentDVRPosition());
            }

            setCurrentPosition(PlayerControlUtils.getStringFromSeconds(currentOverlayState.getCurrentDVRPosition()));
            setTimeRemaining();
        }
    }

    protected void enableSkipForwardButton(boolean status) {
        if(skipToButton != null) {
            // Disabling also switches to the off icon, so the look matches the enabled state.
            skipToButton.setEnabled(status);
            confirmSkipToButtonState(status);
        }
    }

    protected void registerVolumeReceiver(Context context) {
        if (volumeLevelReceiver == null) {
            // Listens for the same action string that VolumeReceiver checks, on the context passed
            // in.
            volumeChangeIntentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            volumeLevelReceiver = new VolumeReceiver();
            context.registerReceiver(volumeLevelReceiver, volumeChangeIntentFilter);
        }
    }

    protected void unregisterVolumeReceiver(Context context) {
        if (volumeLevelReceiver != null) {
            // Cleared after unregistering so a later registerVolumeReceiver creates a fresh
            // receiver.
            context.unregisterReceiver(volumeLevelReceiver);
            volumeLevelReceiver = null;
        }
    }

    private void setupLiveNotification(int liveLabelOverlay) {
        liveNotificationTextView = findViewById(liveLabelOverlay);
        // Tapping the live label returns playback to the live edge.
        liveNotificationTextView.setOnClickListener(getLiveDVRNotificationClickEvent());
    }

    private void setNewVolumeLevel(Context context) {
        int newVolumeLevel = getCurrentVolumeLevel(context);
        // Only a changed level is written back. manageVolume and VolumeReceiver read it right
        // after.
        if (currentOverlayState.getPreviousVolumeLevel() != newVolumeLevel) {
            currentOverlayState.setPreviousVolumeLevel(newVolumeLevel);
        }
    }

    /**
     * Called from onPlayerEvent code 1 after the scrub bar is reset.
     */
    protected void validateCaptionsAvailable() {
        // Subclasses can override to customize how CC button is handled.
    }

    //Click event listeners to manipulate the timestamp of
    //the video by the scrubbar or the buttons
    private View.OnClickListener getReplayToButtonClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autohideEffectHandler.startAutoHideCountDown();

                if (mVideoView != null) {
                    // Jumps back by the configured seconds, clamped at 0. For example, 25 minus 10
                    // gives 15, while 5 minus 10 gives 0.
                    int seekTime = scrubBar.getProgress() - currentOverlayState.getReplaytToInSeconds();
                    if (seekTime < 0) {
                        seekTime = 0;
                    }
                    // Progress and labels are moved before seeking so the UI reflects the target
                    // at once.
                    scrubBar.setProgress(seekTime);
                    setScrubBarProgress(seekTime);
                    seekToPosition(seekTime);
                }
            }
        };
    }

    private View.OnClickListener getSkipToButtonClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autohideEffectHandler.startAutoHideCountDown();

                if (mVideoView != null) {
                    // Jumps forward by the configured seconds, capped at the stream duration. For
                    // example, 590 plus 30 on a 600-second stream gives 600.
                    int seekTime = scrubBar.getProgress() + currentOverlayState.getSkipToInSeconds();
                    int streamDuration = mVideoView.getStreamDuration();

                    // If FWD > Duration, keep the duration value
                    if(seekTime > streamDuration) {
                        seekTime = streamDuration;
                    }

                    scrubBar.setProgress(seekTime);
                    setScrubBarProgress(seekTime);
                    seekToPosition(seekTime);
                }
            }
        };
    }

    private View.OnClickListener getQualityLevelsButtonClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the dialog without restarting auto-hide.
                if(qualityPickerDialog.isShowing()){
                    qualityPickerDialog.hide();
                } else {
                    qualityPickerDialog.show();
                }
            }
        };
    }

    private View.OnClickListener getVolumeButtonClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autohideEffectHandler.startAutoHideCountDown();
                handleVolume();
            }
        };
    }

    private View.OnClickListener getCCButtonClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autohideEffectHandler.startAutoHideCountDown();
                // Marking the button as pressed stops later setCCButtonState calls from overriding
                // the user's choice.
                currentOverlayState.setHasCCButtonBeenPressed(true);
                onCaptionsButton();
            }

        };
    }

    private void onCaptionsButton() {
        boolean ccState;
        // Flips the stored caption state, fires the event for the new state and redraws the icon.
        // resetCaptions relies on this flip.
        if (currentOverlayState.isCCOn()) {
            ccState = false;
            fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_CAPTIONS_OFF);

        } else {
            ccState = true;
            fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_CAPTIONS_ON);
        }

        currentOverlayState.setCCOn(ccState);
        confirmCCButtonState();
    }

    private View.OnClickListener getPlayPauseButtonClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autohideEffectHandler.startAutoHideCountDown();
                handlePlayPause();
            }
        };
    }

    private View.OnClickListener getLiveDVRNotificationClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autohideEffectHandler.startAutoHideCountDown();
                // Returning to live only makes sense with a timeline. When the duration is 0, the
                // tap only restarts auto-hide.
                if(mVideoView.getTimelineDuration() > 0 ) {
                    moveToLivePoint();
                }
            }
        };
    }

    private View.OnClickListener getFullScreenButtonClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autohideEffectHandler.startAutoHideCountDown();
                // The event fires before the state flips. Listeners resize the player, and
                // fullScreenActionTriggered only redraws the button.
                fireEvent(IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_FULLSCREEN);
                fullScreenActionTriggered(!currentOverlayState.isFullScreen());
            }
        };
    }

    //Helper methods
    protected void fireEvent(int event) {
        // Calls every listener in registration order with the same code, on the caller's thread.
        for (final IMediaPlayerControllerListener listener : mListeners) {
            listener.onButtonClicked(event);
        }
    }

    private void accessibilityAdStarted(AdsInfo adInfo) {
        accessibilityAnnounce(adInfo, R.string.ad_start_message);
    }

    private void accessibilityAdEnded(AdsInfo adInfo) {
        accessibilityAnnounce(adInfo, R.string.ad_end_message);
    }

    private void accessibilityAnnounce(AdsInfo adInfo, int messageRes) {
        if (adInfo == null) {
            return;
        }
        // The message is formatted with the ad's position in its break and the break's total, such
        // as the second of three ads. A null ad announces nothing.
        String message = mContext.getString(messageRes, adInfo.positionInAdBreak, adInfo.adBreakTotal);
        AccessibilityHelper.announce(message, mContext, this.getClass());
    }

    /**
     * Class to detect events from android and act on them
     */
    private class VolumeReceiver extends BroadcastReceiver {
        /**
         * Receiver for system volume broadcasts that keeps the mute button and player in step with
         * the hardware volume.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //if action = VOLUME event...
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                setNewVolumeLevel(context);
                // Sets the opposite of the wanted state so handleVolume's flip lands on it. For
                // example, a level of 0 sets on, and handleVolume then mutes and sets off; any
                // other level unmutes.
                boolean state = (currentOverlayState.getPreviousVolumeLevel() == 0);
                currentOverlayState.setVolumeOn(state);
                handleVolume();
            }
        }
    }

    /**
     * Sets whether the controls are shown at the start of playback.
     * @param showControlsAtStart true to show the controls at start
     */
    public void setShowControlsAtStart(boolean showControlsAtStart) {
        this.showControlsAtStart = showControlsAtStart;
        // Applies the choice at once through the ad-aware visibility check.
        manageControlBarVisibility(showControlsAtStart);
    }

    /**
     * If true, hides the controls overlay at start until a preroll has played.
     * @param waitForPreroll whether to wait for a preroll
     */
    public void waitForPreroll(boolean waitForPreroll) {
        this.waitForPreroll = waitForPreroll;
        // Waiting hides the controls at start, and not waiting shows them.
        setShowControlsAtStart(!waitForPreroll);
    }
    //End of Private Methods

    //IPlayerEvents
    @Override
    public boolean onPlayerEvent(int event) {
        // Volume tracking is updated for every event code before the switch below.
        handleVolumeChanges(event);
        switch (event) {
            case 0: {
                if (mVideoView != null) {
                    int currentTimelinePosition = mVideoView.getCurrentTimelinePosition();
                    // Position updates move the bar only while playing, so a paused player's
                    // reports leave it alone.
                    if (!mVideoView.isPaused()) {
                        setScrubBarProgress(currentTimelinePosition);
                        setupScruBarAfterPlaybackStarted(currentTimelinePosition);
                    }
                }
                break;
            }
            case 1: {
                // Jumps to the live edge first when the stream is live, then redraws the bar and
                // checks captions.
                moveToLivePoint();
                resetScrubBar();
                validateCaptionsAvailable();
                break;
            }
            case 2: {
                setPlaybackEndedState();
                break;
            }
            case 3: {
                confirmVolumeButtonState();

                // Without autoplay, playback starts paused: the play icon shows, the screen may
                // sleep and auto-hide is turned off so the controls stay up.
                if (mVideoView != null && !mVideoView.isAutoPlayOn()) {
                    setPlayButtonState(false);
                    currentOverlayState.setPaused(true);
                    setKeepScreenOn(false);
                    getCurrentOverlayState().enableAutoHide(mContext, false);
                }

                // Runs after the paused flag is set, so a paused start keeps the play icon.
                setPlaybackStartedState();

                // Live state is stored before resetScrubBar, whose setup step may call
                // moveToLivePoint, which checks this flag.
                currentOverlayState.setLive(mVideoView != null && mVideoView.isLive());
                resetScrubBar();
                // Re-announces the current caption state to listeners for the new content.
                resetCaptions();
                // Requires mVideoView, so the null checks above do not cover this call.
                updateQualityLevels();
                break;
            }
            case 14: {
                // Disables seeking while the play/pause button stays usable and shows the pause
                // icon.
                enableScrubBar(false);
                enablePlayPauseButton(true);
                setPlayButtonState(true);
                break;
            }
            case 15: {
                // Reverses the case 3 setup: on a manual first start at position 0, auto-hide is
                // turned back on and its countdown begins.
                if (mVideoView != null && !mVideoView.isAutoPlayOn() && mVideoView.getCurrentStreamPosition() == 0) {
                    getCurrentOverlayState().enableAutoHide(mContext, true);
                    autohideEffectHandler.startAutoHideCountDown();
                }
                setPlayButtonState(true);
                resetScrubBar();
                currentOverlayState.setPaused(false);
                setKeepScreenOn(true);
                break;
            }
            case 16: {
                setPlayButtonState(false);
                currentOverlayState.setPaused(true);
                setKeepScreenOn(false);
                break;
            }
            case 18: {
                // After a hidden start, the first such event only re-arms the flag; later ones
                // update the overlay for ads unless ad behavior is disabled.
                if (!showControlsAtStart) {
                    showControlsAtStart = true;
                } else if (!currentOverlayState.isAdBreakBehaviorDisabled()) {
                    updateOverlayDuringAds();
                }
                break;
            }
            case 22:
                // Besides clearing thumbnails, code 22 also registered the volume receiver through
                // handleVolumeChanges above.
                clearThumbnailsCache();
                currentOverlayState.setCurrentThumbnailUrl(null);
                break;
            case 23:
                clearThumbnailsCache();
                break;
            case 29:
                if (playPauseButton != null) {
                    playPauseButton.setVisibility(View.INVISIBLE);
                }
                break;
            case 30:
                if (playPauseButton != null) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Returns true for every code, including ones not listed in the switch.
        return true;
    }

    @Override
    public boolean onPlayerExtendedEvent(int id, int param1, int param2) {
        // Extended events are ignored, and false is returned for each.
        return false;
    }

    @Override
    public OTTDeviceEventsListener getCastEventsListener() {
        return ottDeviceEventsListener;
    }

    @Override
    public void setChromecastButton(View castButton) {
        // Null is ignored. The button stays hidden until doCastInitSequence shows it.
        if(castButton == null) {
            return;
        }
        this.castButton = castButton;
        castButton.setVisibility(View.GONE);
    }

    @Override
    public void onCastAppInit() {
        doCastInitSequence();
    }

    @Override
    public void setControlsVisibility(int visibility) {
        // scrubBar must already be bound, while the fullscreen and cast buttons are optional.
        scrubBar.setVisibility(visibility);
        if(fullscreenButton != null) {
            fullscreenButton.setVisibility(visibility);
        }
        if(castButton != null) {
            castButton.setVisibility(visibility);
        }
    }

    @Override
    public void setPlayButtonClickListener(OnClickListener listener) {
        // Replaces the overlay's own play/pause handler, so handlePlayPause no longer runs on
        // clicks.
        playPauseButton.setOnClickListener(listener);
    }

    @Override
    public View getView() {
        // The overlay is itself the view that the player layout shows.
        return this;
    }
}
