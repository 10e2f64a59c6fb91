/*
 * Wraps one AmpBasePlayer and manages it through the Android lifecycle. It turns a MediaResource
 * into an intent and builds a DASH, SmoothStreaming, HLS or progressive MediaSource from it, or a
 * MediaItem for a downloaded stream. It then creates, prepares, releases and recreates the player.
 * Settings such as surfaces, text output, sideloaded captions, repeat mode, maximum bitrate and
 * autoplay are kept in fields, so each new player picks them up in validateNewPlayerInstance and
 * onPlayerCreated. Video quality, audio and caption choices all go through one
 * DefaultTrackSelector, using fixed renderer indexes 0, 1 and 2. releasePlayer saves the play flag
 * and position, the next initializePlayer restores them, and the nested PlayerEventListener
 * reapplies selections when the player becomes ready and rebuilds after behind-live-window errors.
 */
package com.akamai.amp.media.exowrapper2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.akamai.amp.cmcd.CMCDProxy;
import com.akamai.amp.downloader.DownloadRequestProvider;
import com.akamai.amp.downloader.LocalPathProvider;
import com.akamai.amp.exoplayer2.C;
import com.akamai.amp.exoplayer2.ExoPlaybackException;
import com.akamai.amp.exoplayer2.Format;
import com.akamai.amp.exoplayer2.MediaItem;
import com.akamai.amp.exoplayer2.PlaybackParameters;
import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.SimpleExoPlayer;
import com.akamai.amp.exoplayer2.Timeline;
import com.akamai.amp.exoplayer2.ampcustom.AMPPreSettings;
import com.akamai.amp.exoplayer2.ampcustom.AmpBasePlayer;
import com.akamai.amp.exoplayer2.ampcustom.LowLatencySettings;
import com.akamai.amp.exoplayer2.audio.AudioAttributes;
import com.akamai.amp.exoplayer2.drm.DrmSessionManager;
import com.akamai.amp.exoplayer2.mediacodec.MediaCodecRenderer;
import com.akamai.amp.exoplayer2.mediacodec.MediaCodecUtil;
import com.akamai.amp.exoplayer2.metadata.Metadata;
import com.akamai.amp.exoplayer2.metadata.MetadataOutput;
import com.akamai.amp.exoplayer2.offline.DownloadRequest;
import com.akamai.amp.exoplayer2.source.BehindLiveWindowException;
import com.akamai.amp.exoplayer2.source.ConcatenatingMediaSource;
import com.akamai.amp.exoplayer2.source.DefaultMediaSourceFactory;
import com.akamai.amp.exoplayer2.source.MediaSource;
import com.akamai.amp.exoplayer2.source.MediaSourceEventListener;
import com.akamai.amp.exoplayer2.source.MergingMediaSource;
import com.akamai.amp.exoplayer2.source.ProgressiveMediaSource;
import com.akamai.amp.exoplayer2.source.SingleSampleMediaSource;
import com.akamai.amp.exoplayer2.source.TrackGroup;
import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.exoplayer2.source.dash.DashMediaSource;
import com.akamai.amp.exoplayer2.source.hls.HlsMediaSource;
import com.akamai.amp.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.akamai.amp.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.exoplayer2.text.TextOutput;
import com.akamai.amp.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.akamai.amp.exoplayer2.trackselection.DefaultTrackSelector;
import com.akamai.amp.exoplayer2.trackselection.MappingTrackSelector;
import com.akamai.amp.exoplayer2.trackselection.RandomTrackSelection;
import com.akamai.amp.exoplayer2.trackselection.TrackSelection;
import com.akamai.amp.exoplayer2.trackselection.TrackSelectionArray;
import com.akamai.amp.exoplayer2.upstream.BandwidthMeter;
import com.akamai.amp.exoplayer2.upstream.DataSource;
import com.akamai.amp.exoplayer2.upstream.DefaultBandwidthMeter;
import com.akamai.amp.exoplayer2.util.EventLogger;
import com.akamai.amp.exoplayer2.util.Log;
import com.akamai.amp.exoplayer2.util.MimeTypes;
import com.akamai.amp.exoplayer2.util.Util;
import com.akamai.amp.exoplayer2.video.VideoListener;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.VideoPlayerViewExo;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.exowrapper2.drm.DrmHandler;
import com.akamai.amp.media.mute.IMuteable;
import com.akamai.amp.media.mute.MuteHelper;
import com.akamai.amp.utils.IntentUtil;
import com.akamai.amp.utils.LogManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements VideoListener so that onPlayerCreated can register this object for size and
 * first-frame callbacks. Implements IMuteable by handing volume changes to MuteHelper along with
 * the current player.
 */
public class ExoWrapper implements VideoListener, IMuteable {

    private static final String TAG = ExoWrapper.class.getSimpleName();
    /**
     * Buffer ahead of the playhead in milliseconds. Only adjustPlaybackRate refreshes it, and
     * getBufferAvailable returns it.
     */
    private long bufferAvailable;

    /**
     * Renderer indexes passed to MappedTrackInfo and to the selector's override calls. Every
     * video, audio and caption selection assumes the renderers are ordered this way.
     */
    private static final int VIDEO_TRACK_INDEX = 0;
    private static final int AUDIO_TRACK_INDEX = 1;
    private static final int DATA_TRACK_INDEX = 2;
    /**
     * URL suffix that checkMissingExtension treats as a DASH manifest when no extension is given.
     */
    private static final String MPD_ISM_EXTENSION = ".ism/manifest(format=mpd-time-csf)";


    /**
     * Source of the intent built in initializePlayer and buildMediaSource. It must be set, through
     * play or setMediaResource, before a player is initialized.
     */
    private MediaResource mediaResource;
    /**
     * Reset whenever a player is built. onTracksChanged compares against it by reference, so the
     * support checks run once for each new track group array.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    /**
     * Current media source, read by isLive. sideload may replace it with a MergingMediaSource.
     */
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    /**
     * Base parameters built in onCreate. They are copied into each new track selector before the
     * maximum bitrate is applied.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Used by the player's media source factory, by every media source built here and by the
     * caption sources. setDataSourceFactory chooses it.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private AmpBasePlayer player;
    /**
     * Copied into the player when it is created and read back from the player in releasePlayer, so
     * a paused player stays paused after it is recreated.
     */
    private boolean shouldAutoPlay;
    /**
     * Set on player errors and cleared after a successful prepare. onPositionDiscontinuity uses it
     * to record seeks made while playback has failed.
     */
    private boolean inErrorState;
    private int repeatMode;
    private EventLogger eventLogger;
    /**
     * Kept so the captions are merged again whenever checkAddSubtitles or onPlayerCreated runs for
     * a new media source.
     */
    private List<SideloadedCaptionsData> sideloadedCaptionsData;
    private MetadataOutput metadataListener;
    private TextOutput textRendererOutput;
    /**
     * Registered once per player. It forwards to whichever metadataListener is set at that moment,
     * so setMetadataListener works without re-registering; while the listener is null, metadata is
     * dropped.
     */
    private MetadataOutput defaultMetaDataOutput = new MetadataOutput() {
        @Override
        public void onMetadata(Metadata metadata) {
            if (metadataListener != null) metadataListener.onMetadata(metadata);
        }
    };
    /**
     * Both are set from the video player view and cleared on release. The first is added to each
     * new player; the second is attached to each media source built here.
     */
    private Player.EventListener exoPlayerEventListener;
    private Player.EventListener exoEventListener;
    private MediaSourceEventListener adaptiveMediaSourceEventListener;
    /**
     * Set by buildMediaSource when a download request exists for the URI. When it is non-null,
     * initializePlayer hands it to the player instead of mediaSource.
     */
    private MediaItem downloadMediaItem;
    /**
     * Kept so that each new player gets the same output in onPlayerCreated.
     */
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private VideoPlayerContainer videoPlayerContainer;
    private VideoPlayerViewExo.VideoStatsEvents videoSizeEvents;
    /**
     * Static, so one meter is shared by all wrappers in the process and survives player release.
     * It is built on the first player creation unless setBandwidthMeter has already supplied one.
     */
    private static BandwidthMeter bandwidthMeter;
    /**
     * Installed as the process-wide default CookieHandler in onCreate. Its policy accepts cookies
     * only from the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    /**
     * Only records the request. checkAddSubtitles applies the captions once track info exists.
     */
    private boolean closeCaptionsEnabled;
    private int currentAudioTrackIndex = 0;
    /**
     * Integer.MAX_VALUE leaves the video bitrate uncapped. The cap is applied only when a new
     * track selector is built.
     */
    private int maxBitrate = Integer.MAX_VALUE;
    /**
     * Caption group index and format index within the renderer 2 track groups, matching the keys
     * returned by getDataTracks.
     */
    private int trackIndex = 0;
    private int formatIndex = 0;
    /**
     * Last speed set through this class. adjustPlaybackRate acts only while this is below 1.3.
     */
    private float playbackRate = 1.0f;
    private DownloadRequestProvider downloadRequestProvider;
    private LocalPathProvider localPathProvider;
    private CMCDProxy commonMediaClientDataProxy;
    private long latency;

    private Context context;
    /**
     * Resume position in milliseconds and its window index. C.TIME_UNSET or C.INDEX_UNSET means
     * playback starts from the default position.
     */
    private long resumePosition;
    private int resumeWindow;
    /**
     * Created in onCreate with the calling thread's Looper. Media source events are delivered on
     * that thread.
     */
    private Handler mainHandler;
    /**
     * Content type inferred by the last buildMediaSource call, returned by getStreamType.
     */
    int type = C.TYPE_OTHER;
    /**
     * Protocol name of the last source built. getProtocol returns it, and it is sent as the CMCD
     * stream format.
     */
    private String protocol;
    private UUID sessionId;

    /**
     * Index into getQualityLevels chosen through setQualityLevel; -1 means adaptive selection.
     * onStateReady reapplies it after a resume.
     */
    int selectedQualityLevel = -1;
    /**
     * Set by setIsOnResume. onStateReady clears it once a stored quality level has been reapplied.
     */
    public boolean isOnResume = false;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * The context must be stored before onCreate, because onCreate builds the selector parameters
     * from it.
     */
    public ExoWrapper(Context context, Player.EventListener eventListener, UUID sessionID) {
        this.exoEventListener = eventListener;
        sessionId = sessionID;
        setContext(context);
        onCreate();
    }

    /**
     * Resets autoplay and the resume position, then builds the base selector parameters. new
     * Handler binds to the calling thread, so the wrapper needs to be created on a thread with a
     * Looper. The cookie handler is replaced only when a different one is installed, which keeps
     * the shared manager and its cookies.
     */
    public void onCreate() {
        shouldAutoPlay = true;
        clearResumePosition();
        mainHandler = new Handler();
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder(context);
        trackSelectorParameters = builder.build();

    }

    public void setShouldAutoPlay(boolean shouldAutoPlay) {
        this.shouldAutoPlay = shouldAutoPlay;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }


    /**
     * On API levels above 23 the player lives from onStart to onStop. onResume and onPause create
     * and release only on older levels, so each level gets exactly one create and one release per
     * pair of callbacks.
     */
    public void onStart() {
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    /**
     * Also builds a player on newer levels when none exists. initializePlayer keeps an existing
     * player and does not replace it.
     */
    public void onResume() {
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
    }

    public void onPause() {
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    public void onStop() {
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    public void preparePlayback() {
        initializePlayer();
    }

    /**
     * Starts exoplayer and components
     */
    private void initializePlayer() {
        // The intent is built before the background check. It carries the URI, extension and
        // options read by the media source and player builders.
        Intent intent = IntentUtil.getIntentFromMediaSource(mediaResource);

        // Nothing is built while the app is in the background, so a later onStart, onResume or
        // checkInitializePlayer call has to retry.
        if (VideoPlayerContainer.isAppInBackground) return;

        // When low latency is turned on, the SNTP client from the low-latency settings is started
        // on every initialization.
        if (AMPPreSettings.getPreSettingsInstance().getLowLatencySettings().isLowLatencyTurnedOn()) {
            AMPPreSettings.getPreSettingsInstance().getLowLatencySettings().startSntpClient();
        }

        // Media source init
        setDataSourceFactory();
        // Player init
        validateNewPlayerInstance(intent);
        // validateNewPlayerInstance leaves player null when the ABR algorithm name is not
        // recognized, so initialization stops here.
        if (player == null) {
            Log.e(TAG, "Player Initialization failed");
            return;
        }

        // Cleared before the sources are built, because buildMediaSource sets it when a URI has a
        // download request. A value left from an earlier stream would otherwise take the place of
        // the new source.
        downloadMediaItem = null;

        // Both can be null for an unknown intent action, for an intent with no data URI, or for a
        // single URI for which no source was built.
        initializeMediaSource(intent);
        if (mediaSource == null && downloadMediaItem == null) {
            Log.e(TAG, "MediaSource Initialization failed");
            return;
        }


        // Both fields must be set for playback to resume. play sets window 0 and a position in
        // milliseconds, and releasePlayer stores the last position. Example: play(resource, 30)
        // gives window 0 and 30000 ms, so the player seeks there and the source is set without
        // resetting the position.
        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET && resumePosition != C.TIME_UNSET;
        // Runs before the source is handed to the player, so sideloaded captions are merged into
        // the source that actually gets prepared.
        checkAddSubtitles();
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);

        }

        if (downloadMediaItem != null) {
            // resetPosition is false when a resume position exists, which keeps the seek made
            // above.
            player.setMediaItem(downloadMediaItem, !haveResumePosition);

        } else {
            player.setMediaSource(mediaSource, !haveResumePosition);
        }
        player.prepare();
        // Cleared only after prepare has been called. The early returns above leave any earlier
        // error state unchanged.
        inErrorState = false;
    }

    /**
     * Reads one URI from a VIEW intent or a list of URIs from a VIEW_LIST intent. A missing
     * extension list becomes nulls, one per URI, which lets buildMediaSource work out the
     * extension.
     */
    private void initializeMediaSource(Intent intent) {
        DrmHandler drmHandler = new DrmHandler(context, intent);
        mediaSource = null;
        String action = intent.getAction();
        Uri[] uris;
        String[] extensions;
        if ("com.akamai.amp.exoplayer.demo.action.VIEW".equals(action)) {
            uris = new Uri[]{intent.getData()};
            extensions = new String[]{intent.getStringExtra("extension")};
        } else if ("com.akamai.amp.exoplayer.demo.action.VIEW_LIST".equals(action)) {
            String[] uriStrings = intent.getStringArrayExtra("uri_list");
            uris = new Uri[uriStrings.length];
            for (int i = 0; i < uriStrings.length; i++) {
                uris[i] = Uri.parse(uriStrings[i]);
            }
            extensions = intent.getStringArrayExtra("extension_list");
            if (extensions == null) {
                extensions = new String[uriStrings.length];
            }
        } else {
            // An unknown action is logged with the action text appended and leaves mediaSource
            // null.
            logError(getString(0, action));
            return;
        }
        // Checked after the action branches, so a VIEW_LIST intent without a data URI also yields
        // no source.
        if (intent.getData() == null) {
            return;
        }



        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < uris.length; i++) {

            // A DRM session manager is requested for each URI, using the security level from the
            // pre-settings. When none is returned, that slot stays null.
            DrmSessionManager drmSessionManager = drmHandler.getDRMSessionManager(AMPPreSettings.getPreSettingsInstance().getSecurityLevel());
            if (drmSessionManager != null) {
                mediaSources[i] =
                        buildMediaSource(uris[i], extensions[i], mainHandler, adaptiveMediaSourceEventListener, drmSessionManager);
            }

        }
        // A single URI is played directly; several are played one after another through a
        // ConcatenatingMediaSource. Slots for downloaded URIs are null, because buildMediaSource
        // returns null after setting downloadMediaItem.
        mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);

    }

    /**
     * Builds the track selector, event logger and player only when no player exists. Repeated
     * initializations therefore reuse the same player and only rebuild its media source.
     */
    private void validateNewPlayerInstance(Intent intent) {
        if (player == null) {
            String abrAlgorithm = intent.getStringExtra("abr_algorithm");
            TrackSelection.Factory trackSelectionFactory;

            // A missing name or "default" selects adaptive switching and "random" picks tracks at
            // random. Any other name aborts and leaves player null.
            if (abrAlgorithm == null || "default".equals(abrAlgorithm)) {
                trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            } else if ("random".equals(abrAlgorithm)) {
                trackSelectionFactory = new RandomTrackSelection.Factory();
            } else {
                logError("Unrecognized ABR algorithm");
                return;
            }

            lastSeenTrackGroupArray = null;

            // The selector gets the base parameters first and the bitrate cap second, so
            // setMaxBitrate affects only players built afterwards.
            trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
            trackSelector.setParameters(trackSelectorParameters);
            eventLogger = new EventLogger(trackSelector);

            lastSeenTrackGroupArray = null;
            setDefaultMaxBitrate();


            if (bandwidthMeter == null)
                bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();

            // mediaDataSourceFactory must already be chosen, which is why initializePlayer calls
            // setDataSourceFactory first. The load control comes from the pre-settings.
            player = new SimpleExoPlayer.Builder(context,
                    DataSourceBuilder.buildRendererFactory(context,
                            intent.getBooleanExtra("prefer_extension_decoders", false)))
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(mediaDataSourceFactory, trackSelector))
                    .setLoadControl(AMPPreSettings.getPreSettingsInstance().getDefaultLoadControl())
                    .setTrackSelector(trackSelector)
                    .setBandwidthMeter(bandwidthMeter)
                    .build();

            // The internal listener is added first, then the one supplied by the caller. The
            // player does not handle audio focus.
            player.addListener(new PlayerEventListener());
            player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ false);
            if (exoEventListener != null) {
                player.addListener(exoEventListener);
            }
            player.setRepeatMode(repeatMode);
            player.addMetadataOutput(defaultMetaDataOutput);
            // Applies the autoplay flag saved by releasePlayer or set through setShouldAutoPlay.
            player.setPlayWhenReady(shouldAutoPlay);
            onPlayerCreated();
        }
    }

    public AmpBasePlayer getPlayer() {
        return this.player;
    }

    /**
     * Saves the play state and position before releasing, so the next initializePlayer resumes
     * from them. It also clears the selector, the logger and the CMCD proxy; play recreates the
     * proxy when CMCD is enabled. With no player it does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
            commonMediaClientDataProxy = null;
            nullifyErrorEventListeners();
        }
    }

    /**
     * Writes the static field, so the change reaches the next player built by any wrapper.
     */
    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        ExoWrapper.bandwidthMeter = bandwidthMeter;
    }

    /**
     * Stores the current window and the position in milliseconds, which initializePlayer seeks to
     * on the next build.
     */
    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.getContentPosition();
    }

    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    private void logError(int messageId) {
        logError(getString(messageId));
    }

    private void logError(String message) {
        LogManager.error(TAG, message);
    }

    /**
     * Walks the cause chain of the source exception, so a BehindLiveWindowException wrapped at any
     * depth is found. Errors that are not source errors never match.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Either records a download MediaItem and returns null, or builds a streaming source whose
     * type comes from the extension. The download item keeps the settings of the item built from
     * the intent and replaces its ID, URI, cache key, MIME type, stream keys and DRM key set ID.
     * It also adds the pre-settings HTTP headers to license requests.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension, Handler mainHandler, MediaSourceEventListener mediaSourceEventListener, DrmSessionManager drmSessionManager) {
        String extension = checkMissingExtension(uri, overrideExtension);
        Intent intent = IntentUtil.getIntentFromMediaSource(mediaResource);
        MediaItem mediaItem = IntentUtil.createMediaItemFromIntent(mediaResource, intent);

        DownloadRequest downloadRequest = getDownloadRequest(uri);
        if (downloadRequest != null) {
            downloadMediaItem = mediaItem
                    .buildUpon()
                    .setMediaId(downloadRequest.id)
                    .setUri(downloadRequest.uri)
                    .setCustomCacheKey(downloadRequest.customCacheKey)
                    .setMimeType(downloadRequest.mimeType)
                    .setStreamKeys(downloadRequest.streamKeys)
                    .setDrmKeySetId(downloadRequest.keySetId)
                    .setDrmLicenseRequestHeaders(AMPPreSettings.getPreSettingsInstance().getHttpHeaders())
                    .build();
            return null;
        }

        // An extension such as "m3u8" is checked as ".m3u8". Without an extension, the URI itself
        // is inspected.
        type = TextUtils.isEmpty(extension)
                ? Util.inferContentType(uri)
                : Util.inferContentType("." + extension);

        // Any type other than DASH, SS, HLS or OTHER yields null here.
        MediaSource mediaSource = buildMediaSource(type, uri, drmSessionManager);
        addMediaSourceEventListener(mediaSource, mainHandler, mediaSourceEventListener);
        return mediaSource;
    }

    /**
     * A download data source is looked up again on every initialization. Otherwise the factory
     * that knows local paths is built once and reused across players.
     */
    private void setDataSourceFactory() {
        DataSource.Factory downloadDataSourceFactory = getDownloadDataSourceFactory();
        if (downloadDataSourceFactory != null) {
            this.mediaDataSourceFactory = downloadDataSourceFactory;
        } else if (mediaDataSourceFactory == null) {
            localPathProvider = new LocalPathProvider(context);
            this.mediaDataSourceFactory = DataSourceBuilder.buildDataSourceFactory(context, localPathProvider);
        }
    }

    public int getStreamType() {
        return type;
    }

    /**
     * Each branch records the protocol name before returning. All four pass the same DRM session
     * manager and data source factory, and the HLS branch also follows the chunkless-preparation
     * pre-setting.
     */
    private MediaSource buildMediaSource(int type, Uri uri, DrmSessionManager drmSessionManager) {

        switch (type) {
            case C.TYPE_DASH:
                protocol = VideoPlayerView.PROTOCOL_DASH;
                return new DashMediaSource.Factory(mediaDataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(MediaItem.fromUri(uri));

            case C.TYPE_SS:
                protocol = VideoPlayerView.PROTOCOL_SS;
                return new SsMediaSource.Factory(mediaDataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(MediaItem.fromUri(uri));

            case C.TYPE_HLS:
                protocol = VideoPlayerView.PROTOCOL_HLS;
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .setAllowChunklessPreparation(AMPPreSettings.getPreSettingsInstance().allowChunklessPreparation())
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_OTHER:
                protocol = VideoPlayerView.PROTOCOL_PMD;
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(MediaItem.fromUri(uri));
            default: {
                return null;
            }
        }
    }

    /**
     * The listener is attached only when both the handler and the listener exist, so nothing is
     * attached after nullifyErrorEventListeners.
     */
    private void addMediaSourceEventListener(MediaSource mediaSource, Handler mainHandler, MediaSourceEventListener mediaSourceEventListener) {
        if (mainHandler != null && mediaSourceEventListener != null) {
            mediaSource.addEventListener(mainHandler, mediaSourceEventListener);
        }
    }

    public String getProtocol() {
        return this.protocol;
    }

    public void setDownloadRequestProvider(DownloadRequestProvider provider) {
        downloadRequestProvider = provider;
    }

    private DownloadRequest getDownloadRequest(Uri uri) {
        if (downloadRequestProvider == null) {
            return null;
        }
        return downloadRequestProvider.getDownloadRequest(uri);
    }

    private DataSource.Factory getDownloadDataSourceFactory() {
        if (downloadRequestProvider == null) {
            return null;
        }
        return downloadRequestProvider.getDataSource();
    }

    public float getPlaybackRate() {
        return this.playbackRate;
    }

    public long getBufferAvailable() {
        return bufferAvailable;
    }

    public long getLatency() {
        return latency;
    }

    /**
     * Called repeatedly to keep the live buffer near its target. Above the maximum buffer, and
     * with seek jumps allowed, it seeks toward the live edge; otherwise it switches between 1.0x
     * and 1.2x. It does nothing when low latency is off or when the rate is 1.3 or higher.
     */
    public void adjustPlaybackRate() {
        if (player == null) return;
        LowLatencySettings settings = AMPPreSettings.getPreSettingsInstance().getLowLatencySettings();

        bufferAvailable = getAvailableBuffer();
        if (settings.isLowLatencyTurnedOn() && playbackRate < 1.3f) {

            // The switching point is the target plus one second. Example: a target of 3000 ms
            // gives 4000. A 5000 ms buffer at speed 1.0 moves to 1.2x, and a 3500 ms buffer at
            // speed 1.2 returns to 1.0x.
            float targetLiveBuffer = settings.getTargetLowLatencyBuffer() + 1000;
            float maxLowLatencyBuffer = settings.getMaxLowLatencyBuffer();
            if (bufferAvailable >= maxLowLatencyBuffer && settings.allowSeekJumps()) {
                seekToClosestPositionToEdge();
            } else {


                PlaybackParameters currentParams = player.getPlaybackParameters();

                // Each branch also checks the current speed. A large buffer raises the speed only
                // from exactly 1.0, and a speed such as 1.1 is left as it is until the buffer
                // drops.
                if (bufferAvailable <= targetLiveBuffer && currentParams.speed > 1.0f) {
                    playbackRate = 1.0f;
                    Log.d(TAG, "buffer Available: " + bufferAvailable + ", playback speed 1X");
                    player.setPlaybackParameters(new PlaybackParameters(playbackRate, 1.0f));
                } else if (bufferAvailable > targetLiveBuffer && currentParams.speed == 1.0f) {
                    playbackRate = 1.2f;
                    Log.d(TAG, "buffer Available: " + bufferAvailable + ", playback speed 1.2X");
                    player.setPlaybackParameters(new PlaybackParameters(playbackRate, 1.0f));
                }
            }
        }
    }

    /**
     * Seeks to the duration minus the target buffer. Example: a 60000 ms duration and a 3000 ms
     * target give 57000 ms.
     */
    public void seekToClosestPositionToEdge() {
        if (player == null) return;

        float  targetBufferMs = AMPPreSettings.getPreSettingsInstance().getLowLatencySettings().getTargetLowLatencyBuffer();
        long positionMs = player.getDuration() - (int) targetBufferMs;
        Log.d(TAG, "current position too far from the live edge, scrubbing to position " + positionMs);
        player.seekTo(positionMs);
    }

    /**
     * Milliseconds buffered beyond the playhead, or 0 when there is no player.
     */
    private long getAvailableBuffer() {
        long buffer = 0L;
        if (player != null) {
            long bufferedPlayerPositionInMilliSecs = player.getBufferedPosition();
            long currentPlayerPositionInMilliSecs = player.getCurrentPosition();
            buffer = (bufferedPlayerPositionInMilliSecs - currentPlayerPositionInMilliSecs);
        }
        return buffer;
    }


    /**
     * Stored so the next player gets it in onPlayerCreated. setVideoSurfaceHolder, by contrast,
     * only changes the current player.
     */
    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setVideoSurfaceHolder(holder);
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public void setSurface(Surface s) {
        surface = s;
        if (player != null) {
            player.setVideoSurface(s);
        }
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (player != null) {
            player.setVideoSurfaceHolder(holder);
        }
    }

    /**
     * The aspect ratio scales the width by the pixel ratio, and a height of 0 gives 1. Example:
     * 1280x720 with a pixel ratio of 1 gives about 1.78. setVideoSizeEvents must have been called
     * before the player reports a size.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;

        videoSizeEvents.videoSizeChanged(width, height);
        LogManager.log(TAG, "onVideoSizeChanged() "
                + width + "x" + height + " / Aspect ratio: " + aspectRatio);
    }

    @Override
    public void onRenderedFirstFrame() {
        LogManager.log(TAG, "onRenderedFirstFrame()");
    }

    /**
     * When CMCD is enabled, a fresh proxy is created and its data cleared.
     */
    public void setVideoPlayerContainer(VideoPlayerContainer container) {
        this.videoPlayerContainer = container;
        if (container.isCMCDEnabled()) {
            commonMediaClientDataProxy = new CMCDProxy();
            commonMediaClientDataProxy.clearAllData();
        }
    }

    public void setVideoSizeEvents(VideoPlayerViewExo.VideoStatsEvents events) {
        videoSizeEvents = events;
    }

    /**
     * Returns the bitrate of the current video format. When the format has none, it returns the
     * bitrate of the first format in video group 0 with the same width. It returns 0 when there is
     * no player or format.
     */
    public long getCurrentBitrate() {
        long bitrate = 0;
        if (player == null) return bitrate;

        Format format = player.getVideoFormat();
        if (format == null) return bitrate;
        bitrate = format.bitrate;
        if (bitrate == Format.NO_VALUE) {
            bitrate = getBitrateBySearching();
        }
        return bitrate;
    }

    /**
     * Only group 0 of renderer 0 is searched. Matching is by width alone, so the first format of
     * that width wins.
     */
    private long getBitrateBySearching() {
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        long bitrate = 0;
        if (trackInfo == null) return bitrate;

        TrackGroup trackGroup = trackInfo.getTrackGroups(VIDEO_TRACK_INDEX).get(0);
        Format format;
        for (int i = 0; i < trackGroup.length; i++) {
            format = trackGroup.getFormat(i);
            if (format.width == player.getVideoFormat().width) {
                bitrate = format.bitrate;
                break;
            }
        }
        return bitrate;
    }

    public float getFrameRate() {
        return player != null && player.getVideoFormat() != null ? player.getVideoFormat().frameRate : 0f;
    }

    public long getCurrentPositionMillis() {
        if (player == null) return 0L;
        return player.getCurrentPosition();
    }

    /**
     * Example: 1499 ms gives 1 s and 1500 ms gives 2 s, through roundToNearestSecond.
     */
    public int getCurrentPositionSeconds() {
        if (player == null) return 0;
        long pos = getCurrentPositionMillis();

        return millisToSeconds(pos);
    }

    /**
     * An unknown duration is reported as 0, and so is a missing player.
     */
    public long getDurationMillis() {
        if (player == null) return 0L;
        long duration = player.getDuration();
        if (duration == C.TIME_UNSET) return 0L;
        return duration;
    }

    public int getDurationSeconds() {
        return millisToSeconds(getDurationMillis());
    }

    private int millisToSeconds(long milliseconds) {
        if (milliseconds == 0L) return 0;
        return roundToNearestSecond(milliseconds);
    }

    /**
     * Adds 500 before integer division, which rounds halves up for values that are not negative.
     */
    private int roundToNearestSecond(long milliseconds) {
        return (int) ((milliseconds + 500) / 1000);
    }

    /**
     * A missing player is reported as ended.
     */
    public int getPlaybackState() {
        if (player == null) return Player.STATE_ENDED;
        return player.getPlaybackState();
    }

    /**
     * Ignored when there is no player, so playbackRate keeps its old value.
     */
    public void setPlaybackRate(float playbackRate, float pitch) {
        if (player != null) {
            this.playbackRate = playbackRate;
            player.setPlaybackParameters(new PlaybackParameters(playbackRate, pitch));
        }
    }

    public boolean getPlayWhenReady() {
        if (player != null) {
            return player.getPlayWhenReady();
        }
        return false;
    }

    /**
     * Depends on the stored source, which remains set after releasePlayer.
     */
    public boolean isLive() {
        if (mediaSource == null) return false;
        return mediaSource.isLive();
    }

    /**
     * Stored so that onPlayerCreated can add it to players built later.
     */
    public void setTextRendererOutput(TextOutput textRendererOutput) {
        this.textRendererOutput = textRendererOutput;
        if (player == null) {
            return;
        }
        player.addTextOutput(textRendererOutput);
    }

    /**
     * Removes the output passed in; the stored reference is cleared whether or not it is the same
     * object.
     */
    public void clearTextOutput(TextOutput textRendererOutput) {
        this.textRendererOutput = null;
        if (player == null) {
            return;
        }
        player.removeTextOutput(textRendererOutput);
    }

    /**
     * Returns null when there is no player; otherwise the cues the player holds for the given
     * position.
     */
    public List<Cue> getThumbnail(long position) {
        List<Cue> thumbs = null;
        if (player != null) {
            thumbs = player.getCueByPosition(position);
        }
        return thumbs;
    }

    /**
     * Only sets the flag. checkAddSubtitles applies the captions on initialization and at every
     * STATE_READY.
     */
    public void enableCloseCaptions() {
        closeCaptionsEnabled = true;
    }

    /**
     * Points the caption renderer at the chosen group and format. Invalid or unavailable indexes
     * are ignored without any log.
     */
    private void doEnableCloseCaptions() {
        if (!validateIndexes()) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

        TrackGroupArray tracks = trackInfo.getTrackGroups(DATA_TRACK_INDEX);
        DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(trackIndex, formatIndex);
        applySelection(DATA_TRACK_INDEX, tracks, selectionOverride);
        LogManager.log(TAG, "Enabled Close Captions, track " + trackIndex + ", format " + formatIndex);
    }

    /**
     * Re-enables the renderer, then either sets the override for this track group array or, when
     * none is given, clears every override on that renderer.
     */
    private void applySelection(int rendererIndex, TrackGroupArray trackClosedCaptionsArray, DefaultTrackSelector.SelectionOverride selectionOverride) {
        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
        parametersBuilder.setRendererDisabled(rendererIndex, false);

        if (selectionOverride != null) {
            parametersBuilder.setSelectionOverride(rendererIndex, trackClosedCaptionsArray, selectionOverride);
        } else {
            parametersBuilder.clearSelectionOverrides(rendererIndex);
        }
        trackSelector.setParameters(parametersBuilder);
    }

    /**
     * Checks the selector, the track info, the renderer 2 groups and both index ranges, so an
     * override is built only for a group and format that exist.
     */
    private boolean validateIndexes() {
        if (trackSelector == null) return false;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) return false;
        TrackGroupArray tracks = trackInfo.getTrackGroups(DATA_TRACK_INDEX);
        if (tracks == null) return false;

        if (trackIndex < 0 || trackIndex >= tracks.length) return false;

        TrackGroup trackGroup = tracks.get(trackIndex);
        if (trackGroup == null) return false;

        if (formatIndex < 0 || formatIndex >= trackGroup.length) return false;

        return true;
    }

    /**
     * Keys are (group, format) pairs that can be passed to setTrackIndexes, and the LinkedHashMap
     * keeps them in group-then-format order. The map is empty when there is no selector or no
     * track info.
     */
    public Map<Pair<Integer, Integer>, String> getDataTracks() {
        Map<Pair<Integer, Integer>, String> tracksMap = new LinkedHashMap<Pair<Integer, Integer>, String>();
        if (trackSelector == null) return tracksMap;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) return tracksMap;
        TrackGroupArray tracks = trackInfo.getTrackGroups(DATA_TRACK_INDEX);

        if (tracks.length <= 0) return tracksMap;

        for (int i = 0; i < tracks.length; i++) {
            TrackGroup trackGroup = tracks.get(i);
            for (int j = 0; j < trackGroup.length; j++) {
                String trackName = TrackNameBuilder.buildTrackName(trackGroup.getFormat(j));
                tracksMap.put(new Pair<Integer, Integer>(i, j), trackName);
            }
        }
        return tracksMap;
    }

    /**
     * Applies at once with the current formatIndex. setTrackIndexes sets both indexes before
     * applying, so no mismatched pair is applied in between.
     */
    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
        doEnableCloseCaptions();
    }

    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
        doEnableCloseCaptions();
    }

    public void setTrackIndexes(int trackIndex, int formatIndex) {
        this.trackIndex = trackIndex;
        this.formatIndex = formatIndex;
        doEnableCloseCaptions();
    }

    /**
     * Stores the captions even when no source exists yet, so later calls can merge them. Merging
     * happens once: a source that is already merged is left alone, so checkAddSubtitles does not
     * nest merges on every ready state. Only the field is replaced; a prepared player keeps its
     * source until the next initialization.
     */
    public void sideload(List<SideloadedCaptionsData> captionsData) {
        this.sideloadedCaptionsData = captionsData;
        if (mediaSource == null || mediaSource instanceof MergingMediaSource) {
            return;
        }

        this.mediaSource = mergeWithCaptions(mediaSource, sideloadedCaptionsData);

    }

    /**
     * The main source comes first, followed by one source per caption entry in list order.
     */
    private MergingMediaSource mergeWithCaptions(MediaSource currentSource, List<SideloadedCaptionsData> mediaData) {

        List<MediaSource> mediaSources = new ArrayList<>();
        mediaSources.add(currentSource);
        for (SideloadedCaptionsData media : mediaData) {
            mediaSources.add(buildCaptionsMediaSource(media));
        }

        MediaSource[] arrayOfMediaSources = mediaSources.toArray(new MediaSource[mediaSources.size()]);
        return new MergingMediaSource(arrayOfMediaSources);
    }

    /**
     * M3U8 captions are loaded as an HLS source. All others become a single forced text sample of
     * unknown duration, tagged with the entry's identifier and language.
     */
    private MediaSource buildCaptionsMediaSource(SideloadedCaptionsData media) {
        Uri subtitleUri = Uri.parse(media.getSubtitleUriString());
        String mimeType = media.getSubtitleMimeType();

        if (MimeTypes.APPLICATION_M3U8.equals(mimeType)) {
            return new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
                    .createMediaSource(subtitleUri);
        }

        Format subtitleFormat = Format.createTextSampleFormat(media.getSubtitleIdentifier(), mimeType, C.SELECTION_FLAG_FORCED, media.getSubtitleLanguage());
        return new SingleSampleMediaSource.Factory(mediaDataSourceFactory, trackSelector).createMediaSource(subtitleUri, subtitleFormat, C.TIME_UNSET);
    }

    /**
     * MuteHelper receives the current player, which is null between a release and the next
     * initialization.
     */
    @Override
    public void mute() {
        MuteHelper.mute(player);
    }

    @Override
    public void unmute() {
        MuteHelper.unmute(player);
    }

    @Override
    public void setVolume(float volume) {
        MuteHelper.trySetVolume(player, volume);
    }

    /**
     * The index is stored even when there is no selector or no audio tracks. The new override
     * replaces any earlier audio override with track 0 of group selection. Example: selection 2
     * plays the first track of audio group 2.
     */
    public void selectAudioTrack(int selection) {
        currentAudioTrackIndex = selection;
        if (trackSelector == null) {
            return;
        }

        TrackGroupArray audioTracksArray = getAudioTrackArray();

        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        if (audioTracksArray == null || audioTracksArray.length <= 0) {
            return;
        }
        DefaultTrackSelector.ParametersBuilder parametersBuilder = parameters.buildUpon();
        parametersBuilder.clearSelectionOverrides(AUDIO_TRACK_INDEX);
        parametersBuilder.setSelectionOverride(AUDIO_TRACK_INDEX, audioTracksArray, getOverride(selection));
        trackSelector.setParameters(parametersBuilder);
    }

    public TrackGroupArray getAudioTrackArray() {
        if (trackSelector == null) return null;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        return trackInfo != null ? trackInfo.getTrackGroups(AUDIO_TRACK_INDEX) : null;
    }

    public TrackGroupArray getVideoTrackArray() {
        if (trackSelector == null) return null;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        return trackInfo != null ? trackInfo.getTrackGroups(VIDEO_TRACK_INDEX) : null;
    }

    /**
     * Always the first track of the given group.
     */
    private DefaultTrackSelector.SelectionOverride getOverride(int selection) {
        return new DefaultTrackSelector.SelectionOverride(/*groupIndex*/selection, /* tracks.. */0);
    }

    public int getCurrentAudioTrackIndex() {
        return currentAudioTrackIndex;
    }

    /**
     * Counts every format in video group 0, trick-play formats included, unlike getQualityLevels.
     * It needs a track selector.
     */
    public int getBitratesCount() {
        int bitratesCount = 0;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo != null) {
            bitratesCount = trackInfo.getTrackGroups(VIDEO_TRACK_INDEX).get(0).length;
        }
        return bitratesCount;
    }

    /**
     * index refers to the same unfiltered list that getBitratesCount counts.
     */
    public int getBitrateByIndex(int index) {
        int value = 0;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo != null) {
            value = trackInfo.getTrackGroups(VIDEO_TRACK_INDEX).get(0).getFormat(index).bitrate;
        }
        return value;
    }

    /**
     * bitrateIndex counts only formats that are not trick-play, matching the positions in
     * getQualityLevels. Example: formats [trick, 800k, 1.5M] with bitrateIndex 1 select position
     * 2. An index past the count of such formats matches nothing and leaves the parameters
     * unchanged.
     */
    public void setBitrateIndexForPlay(int bitrateIndex) {
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) return;
        TrackGroupArray videoTracksArray = trackInfo.getTrackGroups(VIDEO_TRACK_INDEX);
        if (bitrateIndex > videoTracksArray.get(0).length) return;
        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
        parametersBuilder.setRendererDisabled(VIDEO_TRACK_INDEX, false);
        int qualityLevelIndex = 0;
        TrackGroup trackGroup = videoTracksArray.get(0);
        for (int j = 0; j < trackGroup.length; j++) {
            if (trackGroup.getFormat(j).roleFlags != C.ROLE_FLAG_TRICK_PLAY) {
                if (qualityLevelIndex == bitrateIndex) {
                    // VIDEO_TRACK_INDEX is 0, so the override addresses group 0, the same group
                    // scanned above.
                    DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(VIDEO_TRACK_INDEX, j);
                    parametersBuilder.setSelectionOverride(VIDEO_TRACK_INDEX, videoTracksArray, selectionOverride);
                    trackSelector.setParameters(parametersBuilder);
                    LogManager.log(TAG, "setBitrateIndexForPlay "+bitrateIndex);
                    return;
                }
                qualityLevelIndex++;
            }

        }
    }

    /**
     * Returns the first track index of the video override, or -1 when there is no override, no
     * selector or no track info. The index refers to the unfiltered format list.
     */
    public int getSelectionOverride() {
        int selectionOverride = -1;

        if (trackSelector == null) return selectionOverride;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo != null) {
            TrackGroupArray videoTracksArray = trackInfo.getTrackGroups(VIDEO_TRACK_INDEX);
            DefaultTrackSelector.SelectionOverride override = trackSelector.getParameters().getSelectionOverride(VIDEO_TRACK_INDEX, videoTracksArray);

            if (override != null) {
                selectionOverride = override.tracks[0];
            }
        }
        return selectionOverride;
    }

    /**
     * Looks for an exact bitrate match over all formats. No match returns 0, the same as the first
     * format.
     */
    public int getIndexByBitRate(int bitrate) {
        TrackGroup trackGroup = getTrackGroup(VIDEO_TRACK_INDEX);

        for (int i = 0; i < trackGroup.length; i++) {
            int formatBitrate = trackGroup.getFormat(i).bitrate;
            if (formatBitrate == bitrate) return i;
        }
        return 0;
    }

    /**
     * Keys are positions in the unfiltered format list, so trick-play formats appear as well.
     */
    public HashMap<Integer, Integer> getAvailableBitrates() {
        HashMap<Integer, Integer> availableBitratesMap = new HashMap<>();
        int bitrate;
        Format format;
        TrackGroup trackGroup = getTrackGroup(VIDEO_TRACK_INDEX);

        for (int i = 0; i < trackGroup.length; i++) {
            format = trackGroup.getFormat(i);
            bitrate = format.bitrate;
            availableBitratesMap.put(i, bitrate);
        }
        return availableBitratesMap;
    }

    /**
     * Always takes group 0 of the given renderer. Returns null when there is no selector or no
     * track info.
     */
    private TrackGroup getTrackGroup(int videoTrackIndex) {
        if (trackSelector == null) return null;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) return null;

        return trackInfo.getTrackGroups(videoTrackIndex).get(0);
    }

    /**
     * Trick-play formats are skipped, so positions in this list match the bitrateIndex used by
     * setBitrateIndexForPlay.
     */
    public List<QualityLevel> getQualityLevels() {
        List<QualityLevel> qualityLevels = new ArrayList<>();

        TrackGroup trackGroup = getTrackGroup(VIDEO_TRACK_INDEX);
        if (trackGroup == null) return qualityLevels;

        for (int i = 0; i < trackGroup.length; i++) {
            Format format = trackGroup.getFormat(i);
            if (format.roleFlags != C.ROLE_FLAG_TRICK_PLAY) {
                QualityLevel qualityLevel = new QualityLevel(format.bitrate, format.width, format.height);
                qualityLevels.add(qualityLevel);
            }
        }

        return qualityLevels;
    }

    /**
     * -1 clears the video overrides and returns to adaptive selection. Any other index is applied
     * now and remembered for onStateReady.
     */
    public void setQualityLevel(int index) {
        if (index != -1) {
            selectedQualityLevel = index;
            setBitrateIndexForPlay(index);
        } else {
            clearBitrateSelection();
        }
    }

    private void clearBitrateSelection() {
        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
        parametersBuilder.clearSelectionOverrides(VIDEO_TRACK_INDEX);
        trackSelector.setParameters(parametersBuilder);
    }


    /**
     * The view serves both as player listener and as media source listener. Both are picked up
     * when the next player or source is built.
     */
    public void setVideoPlayerAsErrorListener(VideoPlayerViewExo videoPlayerView) {
        exoPlayerEventListener = videoPlayerView;
        adaptiveMediaSourceEventListener = videoPlayerView;
    }

    public void nullifyErrorEventListeners() {
        setVideoPlayerAsErrorListener(null);
    }

    public void setMetadataListener(MetadataOutput metadataListener) {
        this.metadataListener = metadataListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void play(MediaResource mediaResource) {
        play(mediaResource, -1);
    }

    /**
     * CMCD data is reset on every call, and setVideoPlayerContainer must have been called first. A
     * positionSeconds of 0 or less starts at the default position, and the resume window is always
     * 0. initializePlayer reuses an existing player and gives it a new source.
     */
    public void play(MediaResource mediaResource, int positionSeconds) {
        if (videoPlayerContainer.isCMCDEnabled()) {
            if (commonMediaClientDataProxy == null) commonMediaClientDataProxy = new CMCDProxy();
            commonMediaClientDataProxy.clearAllData();
        }
        setMediaResource(mediaResource);

        resumeWindow = 0;
        if (positionSeconds > 0) {
            resumePosition = positionSeconds * 1000;
        } else {
            resumePosition = C.TIME_UNSET;
        }
        initializePlayer();
        checkAddSubtitles();
        LogManager.log(TAG, "Using MODE_EXO2 v2.12.3 to play " + mediaResource.getMimeType());
    }


    public void setMediaResource(MediaResource mediaResource) {
        this.mediaResource = mediaResource;
    }

    /**
     * Converts with int multiplication before widening to long.
     */
    public void seekToSeconds(int seconds) {
        seekToMillis(seconds * 1000);
    }

    public void seekToMillis(long milliseconds) {
        if (player != null) {
            player.seekTo(milliseconds);
        }
    }

    public void seekToDefaultPosition() {
        if (player != null) {
            player.seekToDefaultPosition();
        }
    }

    public void pause() {
        setPlayWhenReady(false);
    }


    public void resume() {
        setPlayWhenReady(true);
    }

    /**
     * Ignored when there is no player; the saved autoplay flag is not changed.
     */
    public void setPlayWhenReady(boolean play) {
        if (player != null) {
            player.setPlayWhenReady(play);
        }
    }

    public void stop() {
        releasePlayer();
    }

    public int getBufferedPercentage() {
        return player != null ? player.getBufferedPercentage() : 0;
    }

    public void onDestroy() {
        releasePlayer();
    }

    /**
     * Rebuilds after a release without waiting for a lifecycle callback.
     */
    public void checkInitializePlayer() {
        if (player == null) {
            initializePlayer();
        }
    }

    /**
     * Looks up the message text in ExoMessages by numeric ID.
     */
    private String getString(int resId) {
        return ExoMessages.getResource(resId);
    }

    /**
     * Joins the message and the argument with a single space.
     */
    private String getString(int resId, String arg) {
        return String.format("%s %s", getString(resId), arg);
    }


    /**
     * Sideloaded captions take precedence. Embedded captions are enabled only when no sideload
     * list exists.
     */
    private void checkAddSubtitles() {
        if (sideloadedCaptionsData != null) {
            sideload(sideloadedCaptionsData);
        } else if (closeCaptionsEnabled) {
            doEnableCloseCaptions();
        }
    }


    /**
     * Runs on every new selector, after its base parameters have been set.
     */
    private void setDefaultMaxBitrate() {
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon();
        builder.setMaxVideoBitrate(maxBitrate);
        trackSelector.setParameters(builder.build());
    }

    public void setMaxBitrate(int maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    /**
     * Returns null when the container reports no view.
     */
    private VideoPlayerViewExo getVideoPlayerView() {
        if (!videoPlayerContainer.isVideoPlayerViewAvailable()) {
            return null;
        }
        return (VideoPlayerViewExo) videoPlayerContainer.getVideoPlayer();
    }

    /**
     * Re-attaches everything stored while no player existed: the logger when logging is on, the
     * error listener, this wrapper as video listener, the surfaces, the text output, the captions
     * and the view as listener. The surface holder is set even when it is null, and the Surface is
     * set after it only when one is present.
     */
    private void onPlayerCreated() {
        if (eventLogger == null) {
            eventLogger = new EventLogger(trackSelector);
        }
        if (LogManager.isLogEnabled()) {
            player.addAnalyticsListener(eventLogger);
        }
        player.addListener(exoPlayerEventListener);

        player.addVideoListener(this);

        player.setVideoSurfaceHolder(surfaceHolder);
        if (surface != null) {
            player.setVideoSurface(surface);
        }

        if (textRendererOutput != null) {
            player.addTextOutput(textRendererOutput);
        }

        if (sideloadedCaptionsData != null) {
            sideload(sideloadedCaptionsData);
        }
        VideoPlayerViewExo videoPlayerView = getVideoPlayerView();
        if (videoPlayerView != null) {
            player.addListener(videoPlayerView);
        }


    }

    /**
     * Only fills in a missing extension. Example: a URL ending in
     * ".ism/manifest(format=mpd-time-csf)" becomes "mpd", and any URL containing "m3u8" anywhere
     * becomes "m3u8". Other URLs keep the empty value, and the type is then inferred from the URI.
     */
    private String checkMissingExtension(Uri uri, String extension) {
        String newExtension = extension;
        if (TextUtils.isEmpty(extension) && uri != null) {
            String path = uri.toString();
            if (path.endsWith(MPD_ISM_EXTENSION)) {
                newExtension = "mpd";
            } else if (path.contains("m3u8")) {
                newExtension = "m3u8";
            }
        }
        return newExtension;
    }

    public void setIsOnResume() {
        isOnResume = true;
    }

    /**
     * Reapplies a stored quality level once after a resume, since a new player starts with a fresh
     * selector. The flag stays set while no level is stored. Captions are checked again on every
     * ready state.
     */
    private void onStateReady() {
        if (isOnResume) {
            if (selectedQualityLevel != -1) {
                isOnResume = false;
                setQualityLevel(selectedQualityLevel);
            }
        }
        checkAddSubtitles();
    }

    /**
     * Compares seconds with the window's default position, truncated to whole seconds. Example: a
     * default position of 95400 ms gives 95, so positions of 95 and above count as live.
     */
    public boolean isAtLivePoint(long positionSeconds) {
        if (player == null) {
            return false;
        }
        Timeline.Window window = new Timeline.Window();
        Timeline timeline = player.getCurrentTimeline();
        timeline.getWindow(player.getCurrentWindowIndex(), window);
        long livePoint = (window.getDefaultPositionMs()) / 1000;
        return positionSeconds >= livePoint;
    }

    /**
     * Returns the window start in seconds, rounded by millisToSeconds. Returns C.TIME_UNSET when
     * there is no player, the timeline is empty or the start is unknown.
     */
    public long getWindowStartTime() {
        if (player != null) {
            Timeline timeline = player.getCurrentTimeline();
            if (timeline.isEmpty()) {
                return C.TIME_UNSET;
            }
            long windowStartTime = timeline.getWindow(/* windowIndex= */ 0, new Timeline.Window()).windowStartTimeMs;
            return windowStartTime != C.TIME_UNSET ? millisToSeconds(windowStartTime) : C.TIME_UNSET;
        }
        return C.TIME_UNSET;
    }

    /**
     * Subtracts the period's offset within the window from the playback position. Example: a
     * position of 10000 ms and an offset of -5000 ms give 15000 ms. Returns C.TIME_UNSET when
     * there is no player.
     */
    public long getCurrentPositionPeriod() {
        if (player != null) {
            long positionMs = getCurrentPositionMillis();
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                positionMs -= timeline.getPeriod(player.getCurrentPeriodIndex(), new Timeline.Period()).getPositionInWindowMs();
            }
            return positionMs;
        }
        return C.TIME_UNSET;
    }

    /**
     * Each key refreshes one CMCD field, and unknown keys are ignored. Nothing happens when CMCD
     * is disabled or no proxy exists. Bitrates are sent divided by 1000; for example, 2500000 bps
     * is sent as 2500.
     */
    public void updateCMCD(String... keys) {
        if (!videoPlayerContainer.isCMCDEnabled()) return;
        if (commonMediaClientDataProxy == null) return;
        for (String key : keys) {
            switch (key) {
                case "sid":
                    commonMediaClientDataProxy.updateSessionId(sessionId);
                    break;
                case "br":
                    commonMediaClientDataProxy.updateEncodedBitrate(getCurrentBitrate() / 1000);
                    break;
                case "sf":
                    commonMediaClientDataProxy.updateStreamFormat(protocol);
                    break;
                case "st":
                    commonMediaClientDataProxy.updateStreamType(isLive());
                    break;
                case "tb":
                    // The top bitrate is taken from the last entry of getQualityLevels, which
                    // follows track group order.
                    if (getQualityLevels().isEmpty()) break;
                    int topBitrate = getQualityLevels().get(getQualityLevels().size() - 1).getBitrateInBitsPerSecond() / 1000;
                    commonMediaClientDataProxy.updateTopBitrate(topBitrate);
                    break;
                case "pr":
                    // The second argument is true while playback is not requested.
                    commonMediaClientDataProxy.updatePlaybackRate(playbackRate, !getPlayWhenReady());
                    break;
            }
        }
    }

    /**
     * Always returns null.
     */
    public GLSurfaceView.Renderer getRenderer() {
        return null;
    }


    /**
     * validateNewPlayerInstance registers a new instance on every player it builds.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_READY) {
                onStateReady();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (inErrorState) {
                // This will only occur if the user has performed a seek whilst in the error state. Update the
                // resume position so that if the user then retries, playback will resume from the position to
                // which they seeked.
                updateResumePosition();
            }
        }

        /**
         * Decoder initialization failures choose a message ID by cause. Without codec info, the
         * choice depends on whether the decoder query failed, a secure decoder was required or
         * neither; with codec info, the codec name is appended. Other errors log nothing here.
         */
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            String errorString = null;
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(6);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            5, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(4, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        7,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            if (errorString != null) {
                logError(errorString);
            }
            inErrorState = true;
            // A behind-live-window error discards the saved position and rebuilds the source on
            // the existing player, so playback restarts at the default position. Other errors keep
            // the current position for a retry.
            if (isBehindLiveWindow(e)) {
                clearResumePosition();
                initializePlayer();
            } else {
                updateResumePosition();
            }
        }

        @Override
        @SuppressWarnings("ReferenceEquality")
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // trackSelector is set whenever this listener is attached, because both come from the
            // same build.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        logError(8);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        logError(9);
                    }
                }
                // Stored so the same array is not checked again.
                lastSeenTrackGroupArray = trackGroups;
            }
        }
    }
}
