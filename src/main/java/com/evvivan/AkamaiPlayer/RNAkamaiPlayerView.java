/*
 * Embeds a video player in a React Native view, adding client-side IMA ads, sideloaded WebVTT
 * captions and comScore Streamsense analytics, and reports player, ad and button events back to
 * JavaScript. Prop setters first only store values. Once every required prop is non-null,
 * setupPlayer inflates the layout, builds the IMA manager and prepares the source. The container
 * then calls onResourceReady, which wires the player, captions and analytics and then either plays
 * or only loads the resource. Later prop changes go straight to the live player, configLayout
 * shows or hides controls from the layout string and live state, and host and window lifecycle
 * callbacks pause, resume or tear down the ad manager and player.
 */
package com.evvivan.AkamaiPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akamai.amp.ads.AdsCount;
import com.akamai.amp.ads.AdsHelper;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.ads.ima.AmpDAIManager;
import com.akamai.amp.ads.ima.AmpIMAManager;
import com.akamai.amp.ads.ima.GoogleAdsInfo;
import com.akamai.amp.ads.ima.IMA;
import com.akamai.amp.analytics.AnalyticsTracker;
import com.akamai.amp.analytics.comscorestreamsense.AmpComscoreStreamsenseAnalyticsTracker;
import com.akamai.amp.analytics.comscorestreamsense.ComscoreStreamsense;
import com.akamai.amp.analytics.comscorestreamsense.UserConsent;
import com.akamai.amp.captioning.AmpCaptionComponent;
import com.akamai.amp.config.data.streamsense.StreamsenseAppData;
import com.akamai.amp.config.data.streamsense.StreamsenseData;
import com.akamai.amp.media.IPlayerEventsListener;
import com.akamai.amp.media.PlayerEvents;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.amp.uimobile.generic.listeners.IMediaPlayerControllerListener;
import com.akamai.amp.uimobile.generic.media.PlayerControlsOverlay;
import com.akamai.amp.utils.LogManager;
import com.comscore.streaming.ContentMetadata;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.ads.interactivemedia.v3.api.BaseManager;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.evvivan.BuildConfig;
import com.evvivan.MainApplication;
import com.evvivan.R;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.api.RemoteButton;

/**
 * The view registers itself as the IMA events listener in setupPlayer, as the container callback
 * in setupPlayer, and as a React lifecycle listener in the constructor, so all these callbacks run
 * on this same instance.
 */
public class RNAkamaiPlayerView extends RelativeLayout implements IAdsComponentListener<GoogleAdsInfo>,
        VideoPlayerContainer.VideoPlayerContainerCallback, LifecycleEventListener, LogManager.Logs {

    private static final String TAG = "AMPv6";
    private static final String LOG_TAG = TAG;

    /**
     * Static and public, so it is shared by every instance; within this class it is only ever
     * assigned null, in destroyPlayer.
     */
    public static AudioManager audioManager;
    /**
     * Static, so each new view overwrites it with its own activity and every instance sees the
     * latest one.
     */
    static ReactActivity mActivity;
    Window mWindow;
    private AmpCaptionComponent captionComponent;
    /**
     * Flips to true once all required props are present and is never reset here. It decides
     * whether a setter only stores its value or also applies it to the live player.
     */
    private Boolean areMinPropsSet = false;
    /**
     * Set true when playback or content after an ad starts, and false on event 2, at an ad break
     * start and in destroyPlayer. It gates onTime emission and the caption and mute events sent to
     * JavaScript.
     */
    private Boolean isPlaying = false;
    /**
     * Copied from each ready media resource and used only as the comScore length and media-type
     * input.
     */
    private long duration = 0;
    private String license = null;
    private String src = null;
    private String thumbnail = null;
    private String captionUrl = null;
    private String prerollAdUrl = null;
    /**
     * Not part of the readiness check. It defaults to autoplay, so onResourceReady calls play
     * unless JavaScript sent false first.
     */
    private boolean dangerouslySetPlay = true;
    /**
     * Not part of the readiness check. It is passed as the start position to play in
     * onResourceReady and to seek when set after setup.
     */
    private int startTime = 0;
    /**
     * The boxed Booleans start as null so that the readiness check can tell "not received yet"
     * apart from false.
     */
    private Boolean isMuted = null;
    private Boolean isCaptionOn = null;
    private Boolean isLive = null;
    /**
     * Matched against "fullscreen", "inline", "mini" and "thumbnail" in configLayout; any other
     * value leaves the controls as they are.
     */
    private String layout = null;

    private String videoId = null;
    private String title = null;
    private String genre = null;
    private String comscoreAppName = null;
    private String comscorePublisherId = null;
    private String comscorePublisherSecret = null;
    private String comscoreDomain = null;
    private String comscoreStationTitle = null;
    private VideoPlayerContainer mPlayerView;
    private VideoPlayerView mPlayer;
    private PlayerControlsOverlay mPlayerControlsOverlay;
    private AmpComscoreStreamsenseAnalyticsTracker streamsenseAnalytics;
    private TextView logger;
    private final ReactApplicationContext mAppContext;
    private final ThemedReactContext mThemedReactContext;
    private AmpIMAManager imaManager;
    private AmpDAIManager daiManager;


    Number currentPlayingIndex;

    /*****************************************************************
     * Instantiation and teardown
     ****************************************************************/

    /**
     * inflates the view.
     *
     * @param context is the screen context
     */
    public RNAkamaiPlayerView(ThemedReactContext context, ReactApplicationContext appContext) {
        // The call to super must come first, so the context is chosen by a static helper before
        // any field is assigned.
        super(getNonBuggyContext(context, appContext));
        mAppContext = appContext;
        mThemedReactContext = context;
        mActivity = (ReactActivity) getActivity();
        if (mActivity != null) {
            mWindow = mActivity.getWindow();
        }
        Log.i(TAG, "INIT()");
        // Without this registration, onHostResume, onHostPause and onHostDestroy would never reach
        // this view.
        getReactContext().addLifecycleEventListener(this);
    }


    /**
     * Treats a context as unusable when it, its resources or its configuration is null.
     * Short-circuiting means a null context is rejected before any method is called on it.
     */
    private static boolean contextHasBug(Context context) {
        return context == null ||
                context.getResources() == null ||
                context.getResources().getConfiguration() == null;
    }

    /**
     * Preference order: the app context's current activity; otherwise the react context itself if
     * it is usable; otherwise the react context's current activity; otherwise its application
     * context; and if none is usable, the react context anyway. For example, with no current
     * activity, contextHasBug(null) is true, and a usable react context is returned unchanged.
     */
    private static Context getNonBuggyContext(ThemedReactContext reactContext, ReactApplicationContext appContext) {
        Context superContext = reactContext;

        if (!contextHasBug(appContext.getCurrentActivity())) {
            superContext = appContext.getCurrentActivity();
        } else if (contextHasBug(reactContext)) {
            // fall back to the first usable context; otherwise keep the react context
            if (!contextHasBug(reactContext.getCurrentActivity())) {
                superContext = reactContext.getCurrentActivity();
            } else if (!contextHasBug(reactContext.getApplicationContext())) {
                superContext = reactContext.getApplicationContext();
            }
        }
        return superContext;
    }

    /**
     * @return the react application context
     */
    public ReactApplicationContext getAppContext() {
        return mAppContext;
    }

    /**
     * @return the react context
     */
    public ThemedReactContext getReactContext() {
        return mThemedReactContext;
    }

    /**
     * @return the player's bound activity, or null when its context is not one
     */
    public Activity getActivity() {
        // getContext is the context chosen by getNonBuggyContext at construction, so this returns
        // null when that choice was an application context.
        return getContext() instanceof Activity ? (Activity) getContext() : null;
    }


    /**
     * Pauses the ad, removes its listeners, destroys the IMA manager and nulls it, so that later
     * lifecycle callbacks skip it. The player is stopped only if onResourceReady has created it.
     * areMinPropsSet stays true, so later setters still target mPlayerView.
     */
    public void destroyPlayer() {
        Log.i(TAG, "destroy" + src);
        audioManager = null;
        if (imaManager != null) {
            imaManager.pauseAd();
            imaManager.clearEventsListener();
            imaManager.onDestroy();
            imaManager = null;
        }

        if (mPlayerView != null && mPlayer != null) {
            mPlayer.stop();
        }
        isPlaying = false;
    }

    /**
     * Called from onResourceReady only the first time the player is obtained, so exactly one
     * listener is attached per player. It translates numeric player events into JavaScript events
     * and keeps isPlaying in step.
     */
    public void setupPlayerView() {
        Log.i(TAG, "setupPlayerView()");
        if (mPlayer != null) {
            mPlayer.addEventsListener(new IPlayerEventsListener() {
                @Override
                public boolean onPlayerEvent(int eventId) {
                    Log.i(TAG, "AMP Event: " + PlayerEvents.toString(eventId));

                    // Event 4 is forwarded as onPlayerError with no payload.
                    if (eventId == 4) {
                        RNEmit("onPlayerError");
                    } else if (eventId == 2) {

                        isPlaying = false;
                        // For event 2, both time fields carry the stream duration, so JavaScript
                        // receives a position equal to the total.
                        RNEmit("onTime", "timeCurrent", mPlayer.getStreamDuration(), "timeTotal", mPlayer.getStreamDuration());

                    } else if (eventId == IPlayerEventsListener.PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED) {
                        RNEmit("onComplete");
                    } else if (eventId == 0 && isPlaying) {

                        // LIVE FLAGGING
                        boolean isLiving = (mPlayer != null && mPlayer.isLive()) || isLive;
                        // Event 0 reports progress only while isPlaying, so no positions are sent
                        // during an ad break. A stream counts as live if the player reports it or
                        // the isLive prop is true; live progress carries timeTotal -1 instead of a
                        // duration.
                        if (!isLiving) {
                            RNEmit("onTime", "timeCurrent", mPlayer.getCurrentStreamPosition(), "timeTotal", mPlayer.getStreamDuration());
                        } else {
                            RNEmit("onTime", "timeCurrent", mPlayer.getCurrentStreamPosition(), "timeTotal", -1);
                        }
                    } else if (prerollAdUrl.equals("") && eventId == 3) {
                        // Event 3 is handled only when no preroll URL was given. With a preroll,
                        // onPlay and caption setup come from onAdBreakEnded instead.
                        RNEmit("onPlay");
                        if (mPlayer.isLive()) {
                            // Re-runs the layout once the player itself reports live, because
                            // earlier layout passes could rely only on the isLive prop.
                            configLayout();
                        }
                        isPlaying = true;
                        // Chooses the last key in the caption track map's iteration order and uses
                        // the pair's two integers as indexes; for example, keys (0,0) and (0,1) in
                        // that order give setIndexes(0, 1). With captions off or no tracks,
                        // captions are hidden.
                        if (isCaptionOn && !captionComponent.getDataTracks().isEmpty()) {
                            Map<Pair<Integer, Integer>, String> dataTracks = captionComponent.getDataTracks();
                            Pair target = (Pair) dataTracks.keySet().toArray()[dataTracks.size() - 1];
                            captionComponent.setIndexes((Integer) target.first, (Integer) target.second);
                            captionComponent.show();
                        } else {
                            captionComponent.hide();
                        }
                    }
                    return false;
                }

                @Override
                public boolean onPlayerExtendedEvent(int eventId, int arg1, int arg2) {
                    return false;
                }
            });
        }
    }

    /**
     * Every prop setter follows the same pattern: store the value, apply it to the live player if
     * setup has already run, then retry setup in case this was the last missing required prop.
     */
    public void setLicense(String license) {
        Log.i(TAG, "setLicense()");
        this.license = license;
        if (areMinPropsSet) {
            // After setup, a new key is pushed to the container straight away; before setup,
            // setupPlayer reads it from the field.
            mPlayerView.setApiKey(this.license);
        }
        setupPlayerIfMinPropsAreSet();
    }

    public void setSrc(String src) {
        Log.i(TAG, "setSrc()");
        this.src = src;
        if (areMinPropsSet) {
            // After setup, preparing a new source fires onResourceReady again. There mPlayer is
            // already set, so only the play, analytics and layout steps repeat.
            mPlayerView.prepareResource(src);
        }
        setupPlayerIfMinPropsAreSet();
    }

    public void setThumbnail(String thumbnail) {
        Log.i(TAG, "setThumbnail()");
        this.thumbnail = thumbnail;
        if (areMinPropsSet) {
            // Before setup, the poster is loaded by setupPlayer instead.
            mPlayerView.loadPoster(thumbnail);
        }
        setupPlayerIfMinPropsAreSet();
    }

    public void setCaptionUrl(String url) {
        captionUrl = url;
        // An empty URL counts as set for the readiness check but sideloads nothing. The component
        // must exist, which it does only after setupPlayer.
        if (areMinPropsSet && captionComponent != null) {
            if (captionUrl != null && !captionUrl.equals("")) {
                SideloadedCaptionsData mSideload = new SideloadedCaptionsData("text/vtt", captionUrl);
                captionComponent.sideload(mSideload);
                captionComponent.getDataTracks();
            }
        }
        setupPlayerIfMinPropsAreSet();
    }

    public void setPrerollAdUrl(String adUrl) {
        prerollAdUrl = adUrl;
        Log.i("AMPV6 preroll", String.valueOf(adUrl));
        // An empty URL means no preroll and is never passed to the ad manager; a non-empty one
        // replaces the ads URL after setup.
        if (areMinPropsSet && imaManager != null) {
            if (prerollAdUrl != null && !prerollAdUrl.equals("")) {
                imaManager.setAdsUrl(prerollAdUrl);
            }
        }
        setupPlayerIfMinPropsAreSet();
    }

    /**
     * Before setup, only the field changes; onResourceReady then either plays or just sets the
     * resource. After setup, it pauses or resumes the existing player.
     */
    public void setDangerouslySetPlay(Boolean playStatus) {
        dangerouslySetPlay = playStatus;
        if (areMinPropsSet && mPlayer != null) {
            if (dangerouslySetPlay == false) {
                mPlayer.pause();
            } else {
                mPlayer.resume();
            }
        }
    }

    /**
     * Before setup, the value is only used by onResourceReady as the play start position; after
     * setup, it seeks immediately.
     */
    public void setstartTime(int time) {
        startTime = time;
        if (areMinPropsSet && mPlayer != null) {
            Log.i("AMPV6 startTime", String.valueOf(time));
            mPlayer.seek(startTime);
        }
    }

    /**
     * Read only in onResourceReady, so after setup a new value takes effect only when the next
     * resource becomes ready.
     */
    public void setIsMutedInitial(boolean mutedStatus) {
        isMuted = mutedStatus;
        setupPlayerIfMinPropsAreSet();
    }

    /// CAPTION
    public void setIsCaptionOnInitial(boolean status) {
        // Read when content starts or an ad break ends to decide whether to show captions, and in
        // onResourceReady to set the CC button state.
        isCaptionOn = status;
        setupPlayerIfMinPropsAreSet();
    }

    public void setIsLive(boolean status) {
        // Relayouts immediately after setup, because the live flag decides which seek controls are
        // visible.
        isLive = status;
        if (areMinPropsSet) {
            configLayout();

        }
        setupPlayerIfMinPropsAreSet();
    }

    public void setLayout(String BOLayout) {
        // Before setup, setupPlayer applies the layout through setInlineUI; after setup, the
        // controls are reconfigured at once.
        Log.i("AMPV6 layout", BOLayout);
        this.layout = BOLayout;
        if (areMinPropsSet) {
            configLayout();
        }
        setupPlayerIfMinPropsAreSet();
    }

    /**
     * Used only as the comScore unique id, built in configComscore.
     */
    public void setVideoId(String BOVideoId) {
        this.videoId = BOVideoId;
        setupPlayerIfMinPropsAreSet();
    }

    /**
     * Title and genre are only stored here; configComscore reads them the next time a resource
     * becomes ready.
     */
    public void setTitle(String title) {
        this.title = title;
        if (areMinPropsSet) {

        }
        setupPlayerIfMinPropsAreSet();
    }

    public void setGenre(String genre) {
        this.genre = genre;
        if (areMinPropsSet) {

        }
        setupPlayerIfMinPropsAreSet();
    }

    /**
     * The comScore values are stored only; they take effect when configComscore next runs from
     * onResourceReady.
     */
    public void setComscoreAppName(String s) {
        this.comscoreAppName = s;
        if (areMinPropsSet) {

        }
        setupPlayerIfMinPropsAreSet();
    }

    public void setComscorePublisherId(String s) {
        this.comscorePublisherId = s;
        if (areMinPropsSet) {

        }
        setupPlayerIfMinPropsAreSet();
    }

    public void setComscorePublisherSecret(String s) {
        this.comscorePublisherSecret = s;
        if (areMinPropsSet) {

        }
        setupPlayerIfMinPropsAreSet();
    }

    public void setComscoreDomain(String s) {
        this.comscoreDomain = s;
        if (areMinPropsSet) {

        }
        setupPlayerIfMinPropsAreSet();
    }

    public void setComscoreStationTitle(String s) {
        this.comscoreStationTitle = s;
        if (areMinPropsSet) {

        }
        setupPlayerIfMinPropsAreSet();
    }


    /**
     * Setup needs all seventeen listed fields to be non-null. Empty strings count as set, so
     * JavaScript must send "" for an absent ad, caption or label value, or the player is never
     * built.
     */
    private void setupPlayerIfMinPropsAreSet() {

        if (!areMinPropsSet &&

                this.license != null &&
                this.src != null &&
                this.thumbnail != null &&
                this.prerollAdUrl != null &&
                this.captionUrl != null &&
                this.isMuted != null &&
                this.isCaptionOn != null &&
                this.isLive != null &&
                this.layout != null &&
                this.videoId != null &&
                this.title != null &&
                this.genre != null &&
                this.comscoreAppName != null &&
                this.comscorePublisherId != null &&
                this.comscorePublisherSecret != null &&
                this.comscoreDomain != null &&
                this.comscoreStationTitle != null) {

            // Set before setupPlayer so that later setter calls see setup as done and never build
            // a second player.
            areMinPropsSet = true;
            setupPlayer();
        }

    }

    /**
     * Order matters: the layout is inflated before views are looked up, the controls are
     * configured before the source is prepared, and the IMA manager exists before prepareResource
     * leads to onResourceReady, which hands the player to it.
     */
    private void setupPlayer() {

        Context ctx = getNonBuggyContext(getReactContext(), getAppContext());

        // Inflates R.layout.amp with this view as the parent; every findViewById below depends on
        // these children.
        inflate(ctx, R.layout.amp, this);

        mPlayerView = (VideoPlayerContainer) findViewById(R.id.playerViewCtrl);
        mPlayerView.addVideoPlayerContainerCallback(this);

        mPlayerControlsOverlay = (PlayerControlsOverlay) findViewById(R.id.playerControls);
        mPlayerControlsOverlay.addEventsListener(getMediaPlayerControllerListener());

        captionComponent = (AmpCaptionComponent) findViewById(R.id.captionView);

        // Indirectly calls configLayout, which switches on layout; the readiness check guarantees
        // it is non-null by now.
        setInlineUI();

        mPlayerView.setApiKey(this.license);
        mPlayerView.enableAutoRecovery();

        mPlayerView.loadPoster(this.thumbnail);

        final ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();

        // A client-side IMA manager built with default SDK settings.
        imaManager = IMA.create(ctx)
                .withImaSdkSettings(imaSdkSettings)
                .buildClientSideManager();


        // Timeout values are passed to the ad manager exactly as written.
        imaManager.setVastTimeout(2000);
        imaManager.setLoadVideoTimeout(3000);
        imaManager.setVideoPlayerContainer(mPlayerView);
        // Add the AmpIMAManager events listener to the controller to update the UI on ad events.
        imaManager.addEventsListener(mPlayerControlsOverlay.getAdsComponentListener());
        // Routes ad callbacks such as onAdBreakStarted and onAdsError to this view, which forwards
        // them to JavaScript.
        imaManager.addEventsListener(this);
        imaManager.enableAdPreloading();


        // With a preroll, the controls overlay is made transparent until onAdBreakEnded or
        // onAdsError restores it.
        if (!this.prerollAdUrl.equals("")) {
            Log.e(TAG, "adUrl()" + this.prerollAdUrl);
            imaManager.setAdsUrl(this.prerollAdUrl);
            mPlayerControlsOverlay.getView().setAlpha(0.0f);
        }

        // Asynchronous; the result arrives through onResourceReady or onResourceError.
        mPlayerView.prepareResource(this.src);

        Log.i(TAG, "setup");
    }

    /*****************************************************************
     * VideoPlayerContainerCallback interface
     ****************************************************************/

    @Override
    public void onVideoPlayerCreated() {
        Log.i(TAG, "onVideoPlayerCreated()");
        // Do NOT access the VideoPlayer here. Check onResourceReady method.
    }

    /**
     * The first call obtains the player and wires it once. Every call, including those after a new
     * src, records the duration, configures analytics, plays or loads the resource, and reapplies
     * the layout, CC state and mute state.
     */
    @Override
    public void onResourceReady(MediaResource mediaResource) {
        Log.i(TAG, "onVideoPlayerReady()");
        //We access the VideoPlayer from the VideoPlayerContainer once it's ready. We have to wait for that callback in order to access it.
        if (mPlayer == null) {

            mPlayer = mPlayerView.getVideoPlayer();
            setupPlayerView();
            mPlayer.setLogEnabled(true);
            // The API key is applied to the container again now that the player exists.
            mPlayerView.setApiKey(this.license);

            mPlayer.setFullScreenMode(VideoPlayerView.FULLSCREEN_MODE_TOTAL);

            mPlayerControlsOverlay.setVideoPlayerContainer(mPlayerView);
            mPlayer.enableDVRfeatures(true);

            mPlayer.useContentTimeline(true);

            captionComponent.setVideoPlayerView(mPlayer);


            Log.i(TAG + "caption", this.captionUrl);
            // Sideloads captions for the initial URL; later URL changes go through setCaptionUrl.
            if (captionUrl != null && !captionUrl.equals("")) {
                SideloadedCaptionsData mSideload = new SideloadedCaptionsData("text/vtt", captionUrl);
                captionComponent.sideload(mSideload);
            }

            // Links the content timeline to the IMA manager and gives it the player view, so the
            // ad manager follows content playback.
            mPlayer.setTimelineListener(imaManager);


            imaManager.setVideoPlayerView(mPlayer);
        }

        Log.i(TAG + "playtime", String.valueOf(startTime));

        duration = mediaResource.getDuration();
        // Runs after mPlayer and duration are set, because the analytics data and content metadata
        // read both.
        configComscore();
        // With autoplay, playback starts at startTime; otherwise the resource is attached without
        // starting playback.
        if (dangerouslySetPlay) {
            mPlayer.play(mediaResource, startTime);
        } else {
            mPlayer.setMediaResource(mediaResource);
        }

        configLayout();

        mPlayerControlsOverlay.setCCButtonState(isCaptionOn);

        mPlayer.setMuteState(isMuted);

        // When starting muted, the overlay's handleVolume is also invoked after the player's mute
        // state is set.
        if (isMuted == true) {
            mPlayerControlsOverlay.handleVolume();
        }
    }

    @Override
    public void onResourceError(ErrorType errorType, Exception e) {
        Log.e(TAG, "onResourceError()", e);
    }

    //region ---- LifeCycle
    @Override
    public void onHostResume() {
        // The fields are copied to locals before the null check and call. The host-resume path
        // passes true to onResume, while onAttachedToWindow passes false.
        AmpIMAManager imaMgr = imaManager;
        if (imaMgr != null) {
            imaMgr.onResume(true);
        }
        AmpDAIManager daiMgr = daiManager;
        if (daiMgr != null) {
            daiMgr.onResume(true);
        }
    }

    @Override
    public void onHostPause() {
        AmpIMAManager imaMgr = imaManager;
        if (imaMgr != null) {
            imaMgr.onPause();
        }
        AmpDAIManager daiMgr = daiManager;
        if (daiMgr != null) {
            daiMgr.onPause();
        }
    }

    @Override
    public void onHostDestroy() {
        // Destroying the host activity tears the player down through the same path that JavaScript
        // teardown would use.
        destroyPlayer();
    }
    //endregion ---- LifeCycle

    //region ---- LifeCycle
    @Override
    protected void onAttachedToWindow() {
        // Window attach and detach resume or pause only the IMA manager, separately from the host
        // activity lifecycle.
        AmpIMAManager imaMgr = imaManager;
        if (imaMgr != null) {
            imaMgr.onResume(false);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        AmpIMAManager imaMgr = imaManager;
        if (imaMgr != null) {
            imaMgr.onPause();
        }
        super.onDetachedFromWindow();
    }
    //endregion ---- LifeCycle


    /*****************************************************************
     * Event emitter
     ****************************************************************/

    void RNEmit(String key, String secondKey, int secondValue) {
        // Each RNEmit variant builds a map with "message" set to the key plus its extra fields,
        // and sends it to this view's id. The event name is "top" plus the key without its first
        // two characters, so "onTime" becomes "topTime"; a key shorter than two characters would
        // make substring throw. Integer values are sent as doubles.
        WritableMap event = Arguments.createMap();
        event.putString("message", key);
        event.putDouble(secondKey, secondValue);
        ReactContext reactContext = getReactContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "top" + key.substring(2),
                event);

    }

    void RNEmit(String key, String secondKey, boolean secondValue) {
        // Boolean variant, used for the caption and mute toggles with an "enabled" field.
        WritableMap event = Arguments.createMap();
        event.putString("message", key);
        event.putBoolean(secondKey, secondValue);
        ReactContext reactContext = getReactContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "top" + key.substring(2),
                event);

    }

    void RNEmit(String key, String secondKey, String secondValue) {
        // String variant. If secondKey is "message", it overwrites the key stored just before.
        WritableMap event = Arguments.createMap();
        event.putString("message", key);
        event.putString(secondKey, secondValue);
        ReactContext reactContext = getReactContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "top" + key.substring(2),
                event);

    }

    void RNEmit(String key, String secondKey, long secondValue, String thirdKey, long thirdValue) {
        // Both longs are sent as doubles; used for onTime with timeCurrent and timeTotal.
        WritableMap event = Arguments.createMap();
        event.putString("message", key);
        event.putDouble(secondKey, secondValue);
        event.putDouble(thirdKey, thirdValue);
        ReactContext reactContext = getReactContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "top" + key.substring(2),
                event);

    }

    void RNEmit(String key) {
        // Payload holds only the message.
        WritableMap event = Arguments.createMap();
        event.putString("message", key);
        ReactContext reactContext = getReactContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "top" + key.substring(2),
                event);
    }


    @Override
    public void onAdsError(String errorMessage) {
        // Because secondKey is "message", the payload's message becomes the error text rather than
        // "onAdError". Ads are then disabled, and the ad-break-end path runs so the overlay
        // returns and onPlay is emitted.
        RNEmit("onAdError", "message", errorMessage);
        Log.e(TAG, "onAdsError " + errorMessage);
        imaManager.setAdsEnabled(false);
        onAdBreakEnded();
    }

    @Override
    public void onPauseContentRequested() {
        Log.i(TAG, "onPauseContentRequested");
    }

    @Override
    public void onResumeContentRequested() {
        Log.i(TAG, "onResumeContentRequested");

    }

    @Override
    public void onAdsTapped() {
        Log.i(TAG, "onAdsTapped");
    }

    @Override
    public void onAdsInitialized() {
        Log.i(TAG, "onAdsInitialized");
        // Attaches a logging listener to the underlying ads manager, returning early if neither ad
        // manager exists.
        BaseManager baseManager = getBaseManager();
        if (baseManager == null) return;

        baseManager.addAdEventListener(adEvent -> Log.i("IMA-Events-Test", adEvent.toString()));
    }

    @Override
    public void onAdRequest() {
        Log.i(TAG, "onAdRequest");
    }

    /**
     * Prefers the IMA manager and falls back to the DAI manager; returns null when neither is set.
     */
    private BaseManager getBaseManager() {
        AmpIMAManager imaMgr = imaManager;
        if (imaMgr != null) {
            return imaMgr.getManager();
        }
        AmpDAIManager daiMgr = daiManager;
        if (daiMgr != null) {
            return daiMgr.getManager();
        }
        return null;
    }

    @Override
    public void onAdsLoaded(AdsCount count) {
        Log.i(TAG, "onAdsLoaded " + count);

    }

    @Override
    public void onAdsStarted(GoogleAdsInfo googleAdsInfo) {

        Log.i(TAG, "onAdsStarted " + googleAdsInfo);
    }

    @Override
    public void onAdsPaused() {

        Log.i(TAG, "onAdsPaused");
    }

    @Override
    public void onAdsResumed() {
        Log.i(TAG, "onAdsResumed");
    }

    @Override
    public void onAdBreakStarted() {
        // An ad is about to start. Update the UI.
        RNEmit("onAdStarted");
        // Clears isPlaying so progress events stop during the ad, and hides the controls overlay.
        Log.i(TAG, "onAdBreakStarted");
        isPlaying = false;
        mPlayerControlsOverlay.getView().setAlpha(0.0f);
    }

    @Override
    public void onAdBreakEnded() {
        // Emits onAdComplete and then onPlay, marks content as playing, shows the overlay,
        // reapplies captions, and finally runs configLayout, which hides the overlay again for the
        // mini and thumbnail layouts.
        RNEmit("onAdComplete");

        // The ads have finished. Update the UI.
        RNEmit("onPlay");
        Log.i(TAG, "onAdBreakEnded");
        isPlaying = true;
        mPlayerControlsOverlay.getView().setAlpha(1.0f);

        // Uses the same last-key track choice as content start, but with captions off nothing is
        // hidden here.
        if (isCaptionOn && !captionComponent.getDataTracks().isEmpty()) {
            Map<Pair<Integer, Integer>, String> dataTracks = captionComponent.getDataTracks();
            Pair target = (Pair) dataTracks.keySet().toArray()[dataTracks.size() - 1];
            captionComponent.setIndexes((Integer) target.first, (Integer) target.second);
            captionComponent.show();
        }
        configLayout();
    }

    @Override
    public void onAdsEnded() {
        Log.i(TAG, "onAdsEnded");
    }

    @Override
    public void onAdEvent() {
        Log.i(TAG, "onAdsEvent");
    }

    @Override
    public void onAdBufferingStarted() {
        Log.i(TAG, "onAdBufferingStarted");
    }

    @Override
    public void onAdBufferingEnded() {
        Log.i(TAG, "onAdBufferingEnded");
    }

    @Override
    public void onAllPostrollsEnded() {
        // Only forwards completion; unlike onAdBreakEnded, it does not emit onPlay or touch the
        // overlay.
        RNEmit("onAdComplete");
        Log.i(TAG, "onAllPostrollsEnded");
    }

    @Override
    public void onAdsTrackProgress(int progressCode) {
        Log.i(TAG, "onAdsTrackProgress " + AdsHelper.translateProgressCode(progressCode) + "%");

    }

    @Override
    public void onAdSkipped() {
        RNEmit("onAdSkipped");
        Log.i(TAG, "onAdSkipped");

    }

    @Override
    public void onAdsPlayheadUpdate(int progress) {
        Log.i(TAG, "onAdsPlayheadUpdate " + progress);

    }


    /**
     * The overlay's controls layout must be replaced first, because the control ids bound next and
     * the views configLayout finds exist only in R.layout.amp_ui_inline.
     */
    private void setInlineUI() {


        mPlayerControlsOverlay.overrideControlsLayout(R.layout.amp_ui_inline);
        setupInlinePlayerControls();

        configLayout();

    }

    /**
     * Switching on a null String would throw, so this runs only once layout is set; the setters
     * call it only after setup, which requires layout. Rewind, forward, scrub bar, position text
     * and duration are hidden for live streams in the fullscreen, inline and mini layouts. Only
     * fullscreen, mini and thumbnail set the overlay alpha; inline leaves it unchanged.
     */
    private void configLayout() {

        // The isLive prop alone, kept apart from the combined flag so the seek-to-live text can
        // tell the two sources apart.
        boolean isLiveModeFlag = this.isLive;
        // LIVE FLAGGING
        boolean isLiving = (mPlayer != null && mPlayer.isLive()) || this.isLive;

        ImageButton playPauseButton = findViewById(R.id.androidsdk_playPauseCtrl);
        ImageButton rewindButton = findViewById(R.id.rewind);
        ImageButton forwardButton = findViewById(R.id.ffwd);
        TextView seekTextView = findViewById(R.id.androidsdk_seekbarTextCtrl);
        TextView seekToLiveTextView = findViewById(R.id.androidsdk_seekToLiveAction);
        TextView videoDuration = findViewById(R.id.video_duration);

        SeekBar scrubBar = findViewById(R.id.androidsdk_seekbarCtrl);

        ImageButton volButton = findViewById(R.id.mute_button);
        ImageButton CCButton = findViewById(R.id.closed_caption);
        ImageButton fullscreenButton = findViewById(R.id.fullscreen);
        ImageButton shareButton = findViewById(R.id.share);
        ImageButton miniButton = findViewById(R.id.mini);
        RemoteButton castButton = (RemoteButton) findViewById(R.id.cast);

        switch (layout) {
            case "fullscreen":
                playPauseButton.setVisibility(View.VISIBLE);
                rewindButton.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                forwardButton.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                scrubBar.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                seekTextView.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                seekToLiveTextView.setVisibility(View.VISIBLE);
                // Live per the prop shows "LIVE"; live only per the player shows ""; not live
                // shows "/". For example, isLive false with a live stream gives "".
                seekToLiveTextView.setText((isLiving ? isLiveModeFlag ? "LIVE" : "" : "/"));
                videoDuration.setVisibility((isLiving ? View.GONE : View.VISIBLE));
                videoDuration.setAlpha((isLiving ? 0.0f : 1.0f));
                volButton.setVisibility(View.VISIBLE);
                CCButton.setVisibility(View.VISIBLE);
                // In fullscreen, only the fullscreen button is hidden; all other controls stay
                // visible.
                fullscreenButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
                miniButton.setVisibility(View.VISIBLE);
                castButton.setVisibility(View.VISIBLE);
                mPlayerControlsOverlay.getView().setAlpha(1.0f);
                break;
            case "inline":
                playPauseButton.setVisibility(View.VISIBLE);
                rewindButton.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                forwardButton.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                scrubBar.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                seekTextView.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                seekToLiveTextView.setVisibility(View.VISIBLE);
                seekToLiveTextView.setText((isLiving ? isLiveModeFlag ? "LIVE" : "" : "/"));
                videoDuration.setVisibility((isLiving ? View.GONE : View.VISIBLE));
                videoDuration.setAlpha((isLiving ? 0.0f : 1.0f));
                volButton.setVisibility(View.VISIBLE);
                CCButton.setVisibility(View.VISIBLE);
                fullscreenButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                miniButton.setVisibility(View.VISIBLE);
                castButton.setVisibility(View.VISIBLE);
                break;
            case "mini":
                playPauseButton.setVisibility(View.VISIBLE);
                rewindButton.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                forwardButton.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                scrubBar.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                seekTextView.setVisibility(isLiving ? View.GONE : View.VISIBLE);
                seekToLiveTextView.setVisibility(View.VISIBLE);
                seekToLiveTextView.setText((isLiving ? isLiveModeFlag ? "LIVE" : "" : "/"));
                videoDuration.setVisibility((isLiving ? View.GONE : View.VISIBLE));
                videoDuration.setAlpha((isLiving ? 0.0f : 1.0f));
                volButton.setVisibility(View.VISIBLE);
                CCButton.setVisibility(View.VISIBLE);
                // Mini hides fullscreen, share and mini and makes the overlay transparent, while
                // keeping play, seek, volume, CC and cast.
                fullscreenButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                miniButton.setVisibility(View.GONE);
                castButton.setVisibility(View.VISIBLE);
                mPlayerControlsOverlay.getView().setAlpha(0.0f);
                break;
            case "thumbnail":

                // Thumbnail hides every control and makes the overlay transparent.
                playPauseButton.setVisibility(View.GONE);
                rewindButton.setVisibility(View.GONE);
                forwardButton.setVisibility(View.GONE);
                scrubBar.setVisibility(View.GONE);
                seekTextView.setVisibility(View.GONE);
                seekToLiveTextView.setVisibility(View.GONE);
                videoDuration.setVisibility(View.GONE);
                videoDuration.setAlpha(0.0f);
                volButton.setVisibility(View.GONE);
                CCButton.setVisibility(View.GONE);
                fullscreenButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                miniButton.setVisibility(View.GONE);
                castButton.setVisibility(View.GONE);
                mPlayerControlsOverlay.getView().setAlpha(0.0f);
                break;
        }
    }

    /**
     * Hands the overlay the ids and icons for play/pause, position, duration, scrubbing, volume
     * and captions. Fullscreen, share and mini are wired to JavaScript events, and rewind and
     * forward seek the player directly.
     */
    private void setupInlinePlayerControls() {


        int playPauseControllerId = R.id.androidsdk_playPauseCtrl;
        int buttonPlayId = R.drawable.ic_play;
        int buttonPauseId = R.drawable.ic_pause;
        mPlayerControlsOverlay.managePlayPause(playPauseControllerId, buttonPlayId, buttonPauseId);
        mPlayerControlsOverlay.manageCurrentPosition(R.id.androidsdk_seekbarTextCtrl);
        mPlayerControlsOverlay.manageVideoDuration(R.id.video_duration);
        // The overlay is given the androidsdk_seekToLiveActionNULL id, while configLayout writes
        // the androidsdk_seekToLiveAction text itself.
        mPlayerControlsOverlay.manageScrubbing(R.id.androidsdk_seekbarCtrl, R.id.androidsdk_seekToLiveActionNULL);
        int muteControllerId = R.id.mute_button;
        int buttonMuteOnId = R.drawable.ic_vol_on;
        int buttonMutOffId = R.drawable.ic_vol_off;
        mPlayerControlsOverlay.manageVolume(muteControllerId, buttonMuteOnId, buttonMutOffId);
        mPlayerControlsOverlay.manageClosedCaptions(R.id.closed_caption, R.drawable.ic_closed_caption_filled, R.drawable.ic_closed_caption);
        ImageButton fullscreenButton = findViewById(R.id.fullscreen);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RNEmit("onFullscreenPress");

            }
        });
        ImageButton shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                RNEmit("onSharePress");
            }
        });
        ImageButton miniButton = findViewById(R.id.mini);
        miniButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RNEmit("onMiniPress");
            }
        });

        ImageButton rewindButton = findViewById(R.id.rewind);
        rewindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // jump back 10 seconds, not before the start
                long position = mPlayer.getCurrentPositionPeriodInMillis() - 10000;
                // For example, at position 4000, 4000 - 10000 = -6000, so the seek goes to 0.
                if (position < 0) {

                    position = 0;
                }
                mPlayer.seek(position);


            }
        });

        ImageButton forwardButton = findViewById(R.id.ffwd);
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // jump forward 10 seconds
                mPlayer.seek(mPlayer.getCurrentPositionPeriodInMillis() + 10000);
            }
        });
    }


    /**
     * Maps overlay button actions to JavaScript events. Caption toggles also drive the caption
     * component, and the caption and mute events are sent only while isPlaying.
     */
    private IMediaPlayerControllerListener getMediaPlayerControllerListener() {
        LogManager.log(TAG, "getMediaPlayerControllerListener");

        ImageButton mControllerPlayPause = findViewById(R.id.androidsdk_playPauseCtrlMini);

        return controllerButtonAction -> {
            LogManager.log(TAG, "onButtonClicked");
            switch (controllerButtonAction) {
                case IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PLAY:
                    LogManager.log(TAG, "BUTTON_PLAY");

                    RNEmit("onPlay");

                    break;

                case IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_PAUSE:

                    LogManager.log(TAG, "BUTTON_PAUSE");

                    RNEmit("onPause");

                    break;

                case IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_FULLSCREEN:

                    LogManager.log(TAG, "BUTTON_FULLSCREEN");

                    // Fullscreen presses from the overlay are only logged; the separate fullscreen
                    // ImageButton emits onFullscreenPress.
                    break;

                case IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_SHARE:
                    LogManager.log(TAG, "share");

                    RNEmit("onSharePress");

                    break;

                case IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_BUTTON_SEEK:
                    LogManager.log(TAG, "BUTTON_SEEK");
                    RNEmit("onSeeked");


                    break;
                case IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_CAPTIONS_ON:
                    LogManager.log(TAG, "CAPTIONS_ON");
                    if (isPlaying) {

                        RNEmit("onCCPress", "enabled", true);
                        Map<Pair<Integer, Integer>, String> dataTracks = captionComponent.getDataTracks();
                        // With no caption tracks, the switch exits after the event is sent, so
                        // nothing is shown.
                        if (dataTracks.isEmpty()) break;
                        Pair target = (Pair) dataTracks.keySet().toArray()[dataTracks.size() - 1];
                        captionComponent.setIndexes((Integer) target.first, (Integer) target.second);
                        captionComponent.show();
                        Log.i("TGNCC", dataTracks.toString() + target.toString());
                    }

                    break;
                case IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_CAPTIONS_OFF:
                    LogManager.log(TAG, "CAPTIONS_OFF");
                    if (isPlaying) {

                        RNEmit("onCCPress", "enabled", false);
                    }


                    // Captions are hidden even when no event is sent because content is not
                    // playing.
                    captionComponent.hide();

                    break;
                case IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_VOLUME_ON:
                    LogManager.log(TAG, "voluem on");
                    if (isPlaying) {

                        // Volume on maps to enabled false and volume off to enabled true, so
                        // "enabled" means muted.
                        RNEmit("onMutePress", "enabled", false);
                    }

                    break;
                case IMediaPlayerControllerListener.MEDIAPLAYERCONTROLLER_VOLUME_OFF:
                    LogManager.log(TAG, "volume off");
                    if (isPlaying) {
                        RNEmit("onMutePress", "enabled", true);
                    }

                    break;
            }
        };
    }

    /**
     * Returns a new map holding a single fixed entry on each call; it is used as the Streamsense
     * persistent labels.
     */
    private static Map<String, String> buildPersistentLabels() {

        Map<String, String> persistentLabels = new HashMap<>();

        persistentLabels.put("sample", "persistentLabel");

        return persistentLabels;

    }

    private static Map<String, String> buildCustomLabels() {

        Map<String, String> persistentLabels = new HashMap<>();

        persistentLabels.put("customLabel", "customValue");

        return persistentLabels;

    }

    /**
     * Runs on every ready resource. The tracker and its ads listener are created only once, while
     * user consent and content metadata are recomputed from the current props and duration on
     * every call.
     */
    private void configComscore() {
        final Context activityContext = getNonBuggyContext(getReactContext(), getAppContext());
        // The application context must be a MainApplication, or this cast throws a
        // ClassCastException.
        MainApplication application = (MainApplication) activityContext.getApplicationContext();

        StreamsenseData streamingData = new StreamsenseData(mPlayer);

        StreamsenseAppData applicationData = new StreamsenseAppData();

        applicationData.setAppName(this.comscoreAppName);
        applicationData.setAppVersion(BuildConfig.VERSION_NAME);
        applicationData.setPublisherId(this.comscorePublisherId);
        applicationData.setPublisherSecret(this.comscorePublisherSecret);
        streamingData.setAppData(applicationData);
        streamingData.setPersistentLabels(buildPersistentLabels());

        if (streamsenseAnalytics == null) {
            streamsenseAnalytics = ComscoreStreamsense.create(mPlayer, streamingData);
            // The tracker's ads listener is added to the IMA manager only on first creation, so ad
            // events are not reported twice.
            imaManager.addEventsListener(((AnalyticsTracker<?>) streamsenseAnalytics).getiAdsComponentListener());
        }

        if (streamsenseAnalytics != null) {
            // getIsLAT true maps to NO_CONSENT, and false to CONSENT.
            if (application.getIsLAT()) {
                streamsenseAnalytics.setUserConsent(UserConsent.NO_CONSENT);
            } else {
                streamsenseAnalytics.setUserConsent(UserConsent.CONSENT);
            }
        }

        // media type: 112 for content longer than ten minutes, otherwise 111
        ContentMetadata metadata = new ContentMetadata.Builder()
                .mediaType(duration > 600000 ? 112 : 111)
                .uniqueId(videoId)
                .length(duration)
                .dictionaryClassificationC3(this.comscoreDomain)
                .stationTitle(this.comscoreStationTitle)
                .publisherName("ExamplePublisher")
                .programTitle(this.title)
                .genreName(this.genre)
                .classifyAsCompleteEpisode(true)
                .build();

        streamsenseAnalytics.setContentMetadata(metadata);

    }


    @Override
    public void onListenerRegistered() {
    }

    /**
     * LogManager messages routed to this view are dropped.
     */
    @Override
    public void log(String message) {
    }
}
