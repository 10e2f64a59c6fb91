/*
 * Plays media in an Android view by handing playback to an ExoWrapper and turning its callbacks
 * into numbered events through fireEvent. Settings made before a wrapper exists, such as captions,
 * text output, sideloaded data, track and format indexes and the download provider, are kept in
 * fields. iniVideoPlayerViewExo applies them again each time a wrapper is built, for example when
 * preparePlayback runs after onDestroy has dropped the old one. Player state callbacks set the
 * mBuffering, mSeeking, isResuming and isPlaybackReady flags, and these decide which events fire
 * on STATE_READY. onMeasure fits or fills the video into the parent by repeatedly pinning one
 * dimension and scaling the other by the current aspect ratio.
 */
package com.akamai.amp.media;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.akamai.amp.ThreadHolder;
import com.akamai.amp.downloader.DownloadRequestProvider;
import com.akamai.amp.exoplayer2.C;
import com.akamai.amp.exoplayer2.ExoPlaybackException;
import com.akamai.amp.exoplayer2.ExoPlayerImplInternal;
import com.akamai.amp.exoplayer2.PlaybackParameters;
import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.Timeline;
import com.akamai.amp.exoplayer2.ampcustom.AmpBasePlayer;
import com.akamai.amp.exoplayer2.metadata.MetadataOutput;
import com.akamai.amp.exoplayer2.source.LoadEventInfo;
import com.akamai.amp.exoplayer2.source.MediaLoadData;
import com.akamai.amp.exoplayer2.source.MediaSource;
import com.akamai.amp.exoplayer2.source.MediaSourceEventListener;
import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.exoplayer2.text.TextOutput;
import com.akamai.amp.exoplayer2.trackselection.TrackSelectionArray;
import com.akamai.amp.exoplayer2.upstream.BandwidthMeter;
import com.akamai.amp.exoplayer2.upstream.HttpDataSource;
import com.akamai.amp.exoplayer2.util.Util;
import com.akamai.amp.id3.ID3TagEventListener;
import com.akamai.amp.id3.ID3TagsSessionHandler;
import com.akamai.amp.license.manager.RSALicenseDecryption;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.media.exowrapper2.ExoWrapper;
import com.akamai.amp.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.amp.media.mute.IMuteable;
import com.akamai.amp.media.mute.MuteHelper;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayerViewExo extends VideoPlayerView
        implements SurfaceHolder.Callback,
        Player.EventListener,
        IMuteable,
        MediaSourceEventListener {

    private static final String TAG = VideoPlayerViewExo.class.getSimpleName();
    /**
     * Appended to a method name to build UnsupportedOperationException messages, for example
     * "getStreamsInfo() method not supported in MODE_EXO2".
     */
    private static final String METHOD_NOT_SUPPORTED = "() method not supported in MODE_EXO2";
    /**
     * Slot that the thumbnails entry takes in the sideloaded list: sideload inserts it at position
     * 0, and setThumbnails selects track and format 0.
     */
    private static final int THUMBNAILS_RESERVED_INDEX = 0;

    /**
     * Static, so these are shared by every instance. They hold indexes waiting to be applied:
     * onTracksChanged applies them once and then puts both back to -1, which means nothing is
     * pending.
     */
    public static int nFormatIndex = -1, nTrackIndex = -1;
    private final VideoPlayerContainer videoPlayerContainer;
    private ExoWrapper exo;
    private TextOutput textRendererOutput;
    private List<SideloadedCaptionsData> sideloadedCaptionsData;
    private boolean closeCaptionsEnabled = false;
    /**
     * Kept so iniVideoPlayerViewExo can set them again on a rebuilt wrapper; -1 means never set.
     */
    private int trackIndex = -1, formatIndex = -1;
    /**
     * Index into getQualityLevels() chosen through setQualityLevel; a negative value makes
     * getSelectedQualityLevel return null.
     */
    private int selectedQualityLevel = -1;
    /**
     * Set by the seek methods and seekToLive. It is cleared by whichever comes first, STATE_READY
     * or the next chunk load start, and that one fires the seek completion event.
     */
    private boolean mSeeking = false;
    private boolean mBuffering = false;
    /**
     * Set by onResume so the next STATE_READY fires its resume event exactly once.
     */
    private boolean isResuming = false;
    /**
     * Becomes true on the first STATE_READY of a playback and lets updateProgress fire progress
     * events; stop and STATE_ENDED set it back to false.
     */
    private boolean isPlaybackReady = false;
    private boolean areThumbnailsEnabled = false;
    /**
     * Tells sideload whether the thumbnails entry is already in the list, so it is inserted at the
     * reserved slot only once.
     */
    private boolean areThumbnailsSideloaded = false;
    private String thumbnailsBasePath;
    private int mStartPositionInMillis = 0;

    private long mCurrentBitrate = -1;
    /**
     * Bitrate baseline used by validateBitrateChange; -1 until the first check, which only records
     * a value.
     */
    private long mBitrateBeforeSwitch = -1;
    private int mBitrateSwitchUpCount = 0;
    private int mBitrateSwitchDownCount = 0;
    private float mFps = -1;
    private long previousPositionSeconds = -1;
    private boolean isDVREnabled = false;
    /**
     * Makes sure setRenderer is called only for the first wrapper, even when iniVideoPlayerViewExo
     * runs again after a rebuild.
     */
    private boolean alreadySetRenderer = false;
    /**
     * URI of the most recent completed load; empty until onLoadCompleted runs.
     */
    private String latestChunkUri = "";
    private final ID3TagsSessionHandler id3TagsSessionHandler = new ID3TagsSessionHandler();
    /**
     * Runs the runnables given to safeRun; safeRun creates a new one if this is null.
     */
    private ThreadHolder threadHolder = new ThreadHolder();

    private DownloadRequestProvider downloadRequestProvider;

    /**
     * Builds a new wrapper if onDestroy released the old one, then gives it the current media
     * resource. Without a context no wrapper can be built, so this only logs and returns.
     */
    public void preparePlayback() {
        if (exo == null) {
            if (getContext() == null) {
                LogManager.error(TAG, "Can't perform auto-recovery, view context is null");
                return;
            }
            iniVideoPlayerViewExo(getContext());
        }
        exo.setMediaResource(mMediaResource);
        exo.preparePlayback();
    }

    public VideoPlayerViewExo(VideoPlayerContainer videoPlayerContainer, RSALicenseDecryption rsaLicenseDecryption, Player.EventListener videoEventsListener) {

        super(videoPlayerContainer.getContext(), rsaLicenseDecryption);
        this.videoPlayerContainer = videoPlayerContainer;
        // setExoEventsListener runs before iniVideoPlayerViewExo, which passes exoEventsListener
        // into the new wrapper.
        setExoEventsListener(videoEventsListener);
        iniVideoPlayerViewExo(videoPlayerContainer.getContext());
        id3TagsSessionHandler.setVideoPlayerView(this);
    }

    /**
     * Builds a wrapper with a new session id and applies every stored setting to it. Called by the
     * constructor and by preparePlayback when the wrapper is null.
     */
    protected void iniVideoPlayerViewExo(Context ctx) {

        exo = new ExoWrapper(ctx, exoEventsListener, Utils.generateSessionId());
        exo.setVideoPlayerAsErrorListener(this);
        exo.setVideoSurfaceHolder(getHolder());
        if (!alreadySetRenderer) {
            alreadySetRenderer = true;
            setRenderer(exo.getRenderer());
        }

        // A stored setting is applied only when it was set, so a rebuilt wrapper matches what
        // callers set on the one before it.
        if (closeCaptionsEnabled) {
            exo.enableCloseCaptions();
        }

        if (textRendererOutput != null) {
            exo.setTextRendererOutput(textRendererOutput);
        }

        if (sideloadedCaptionsData != null) {
            exo.sideload(sideloadedCaptionsData);
        }

        if (trackIndex != -1) {
            exo.setTrackIndex(trackIndex);
        }

        if (formatIndex != -1) {
            exo.setFormatIndex(formatIndex);
        }

        if (downloadRequestProvider != null) {
            exo.setDownloadRequestProvider(downloadRequestProvider);
        }

        // The wrapper reports video size changes and chunk loads back through videoSizeEvents.
        exo.setVideoPlayerContainer(videoPlayerContainer);
        exo.setVideoSizeEvents(videoSizeEvents);
        exo.updateCMCD("sid");
    }

    /**
     * Turning willNotDraw off lets the view draw itself. The holder goes to the wrapper first, and
     * any surface already set is then forwarded again so the wrapper renders to it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setWillNotDraw(false);
        if (this.exo != null) {
            exo.setSurfaceHolder(holder);
        }
        if (getSurface() != null) {
            setSurface(getSurface());
        }
    }

    /**
     * The surface is kept in the superclass even when there is no wrapper; surfaceCreated forwards
     * it again later.
     */
    @Override
    public void setSurface(Surface surface) {
        super.setSurface(surface);
        if (this.exo != null) {
            exo.setSurface(surface);
        }
    }

    @Override
    public void play(MediaResource mediaResource) {
        play(mediaResource, -1);
    }
    @Override
    public void playAudio(MediaResource mediaResource, int start) {
        play(mediaResource, start);
    }

    /**
     * The given duration is used only when the resource has none (zero or less), so a known
     * duration is never overwritten.
     */
    @Override
    public void playAudio(MediaResource mediaResource, int start, int duration) {
        if(mediaResource.getDuration() <= 0){
            mediaResource.setDuration(duration);
        }
        play(mediaResource, start);
    }

    @Override
    public void play(MediaResource mediaResource, int start) {
        // Clearing the cache makes isLive work the answer out again for the new resource.
        isLiveCache = null;
        if (abortPlayback) {
            abortPlayback();
            return;
        }

        if (!shouldAllowPlayback()) {
            return;
        }

        super.play(mediaResource, start);

        // These three events fire before the wrapper is configured, and they fire even when exo is
        // null.
        fireEvent(9);
        fireEvent(22);
        fireEvent(14);

        // start is in seconds, so start 30 gives 30000.
        mStartPositionInMillis = start * 1000;

        if (exo != null) {
            // Repeat mode, auto-play and playWhenReady are set before exo.play so the new playback
            // starts with them.
            exo.setRepeatMode(repeatMode);
            exo.setShouldAutoPlay(shouldAutoPlay);
            exo.setPlayWhenReady(true);
            exo.play(mediaResource, start);
            exo.updateCMCD("sf");
        }
    }
    @Override
    public void play(MediaResource mediaResource, int start, int duration) {
        if(mediaResource.getDuration() <= 0){
            mediaResource.setDuration(duration);
        }
        play(mediaResource, start);
    }

    @Override
    public void resume() {
        if (exo != null) {
            exo.resume();
            exo.updateCMCD("pr");
        }
        fireEvent(15);
    }

    /**
     * Clearing the content type makes isLive ask the wrapper for the next stream. Resetting
     * isPlaybackReady lets the next STATE_READY fire the ready event again. The superclass stop
     * runs last.
     */
    @Override
    public void stop() {
        if (exo != null) {
            exo.stop();
        }
        if(mMediaResource != null){
            mMediaResource.setVideoContentType(null);
        }
        isPlaybackReady = false;
        fireEvent(21);
        super.stop();
    }

    @Override
    public void pause() {
        if (exo != null) {
            exo.pause();
            exo.updateCMCD("pr");
        }
        fireEvent(16);
    }

    @Override
    public void signalLogicalPause() {
        fireEvent(27);
    }

    @Override
    public void signalLogicalResume() {
        fireEvent(26);
    }

    /**
     * Positions are checked against getStreamDuration, which is 0 for live without DVR and 0
     * without a wrapper, so then only 0 passes. With a duration of 120, positions 0 to 120
     * inclusive are accepted.
     */
    @Override
    public void seek(int positionInSeconds) {
        int totalLength = getStreamDuration() ;
        if (!(positionInSeconds >= 0 && positionInSeconds <= totalLength)) {
            LogManager.error(TAG, "Seek action cancelled: The new position (" + positionInSeconds + ") is not within the content boundaries");
            return;
        }
        if (exo == null) {
            return;
        }
        exo.seekToSeconds(positionInSeconds);
        mSeeking = true;
        fireEvent(19);
    }

    @Override
    public void seek(long positionInMillis) {
        // The duration in whole seconds is scaled to milliseconds, so a duration of 120 accepts 0
        // to 120000 ms.
        long totalLength = getStreamDuration() * 1000;
        if (!(positionInMillis >= 0 && positionInMillis <= totalLength)) {
            LogManager.error(TAG, "Seek action cancelled: The new position (" + positionInMillis + ") is not within the content boundaries");
            return;
        }
        if (exo == null) {
            return;
        }
        exo.seekToMillis(positionInMillis);
        mSeeking = true;
        fireEvent(19);
    }

    /**
     * Offsets pv by the DVR window start reported by the wrapper; fromUTC subtracts the same
     * value.
     */
    @Override
    public long toUTC(int pv) {
        return getDVRWindowStartTime() + pv;
    }

    @Override
    public long fromUTC(int utc) {
        return utc - getDVRWindowStartTime();
    }

    /**
     * Moves to the player's default position. The seek event fires even without a wrapper, but
     * mSeeking is set only when there is one.
     */
    @Override
    public void seekToLive() {

        if (exo != null) {
            exo.seekToDefaultPosition();
            mSeeking = true;
        }
        fireEvent(19);
    }

    /**
     * Releases the player but keeps the wrapper, so onResume can start it again through
     * checkInitializePlayer.
     */
    public void onPause() {
        LogManager.log(TAG, "onPause()");
        if (exo != null) {
            exo.releasePlayer();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // Set so the next STATE_READY fires the resume event once.
        isResuming = true;

        LogManager.log(TAG, "onResume()");
        if (exo != null) {
            exo.setIsOnResume();
            // The error listener is registered again before checkInitializePlayer, so errors
            // raised while the player is set up still reach this view.
            exo.setVideoPlayerAsErrorListener(this);
            exo.checkInitializePlayer();
        }
    }

    /**
     * Drops the wrapper for good; only preparePlayback builds a new one. Thumbnail state is
     * cleared so a later setThumbnails starts over.
     */
    public void onDestroy() {
        if (exo != null) {
            exo.onDestroy();
            exo.nullifyErrorEventListeners();
            exo = null;
        }
        if (id3TagsSessionHandler != null) { // null while a licence refusal destroys the view during construction
            id3TagsSessionHandler.removeAllEventListeners();
        }
        areThumbnailsEnabled = false;
        thumbnailsBasePath = null;
        super.onDestroy();
    }

    /**
     * Sets the video quality for all adaptive streams (m3u8 or mpd)  up to the maximum allowed.
     *
     * @param maxAllowedBitrate The maximum quality allowed in kbps.
     */
    public void setMaxBitrate(int maxAllowedBitrate) {
        if (exo == null) {
            return;
        }
        // Converts kbps to bps, so 800 becomes 800000.
        exo.setMaxBitrate(maxAllowedBitrate * 1000);
    }

    public void setBitrateToPlay(int bitrateIndex) throws Exception {
        exo.setBitrateIndexForPlay (bitrateIndex);
    }

    public int getBitratesCount() {
        return exo.getBitratesCount();
    }

    public int getBitrateByIndex(int index) {
        return exo.getBitrateByIndex(index);
    }

    public int getIndexByBitrate(int value) {
        return exo.getIndexByBitRate(value);
    }

    public void setStartingBitrateIndex(int index){
        //Not supported in this mode;
    }

    /**
     * Reports playWhenReady, not whether frames are moving, so it stays true while buffering. With
     * no wrapper both isPlaying and isPaused return false.
     */
    public boolean isPlaying() {
        if (this.exo != null) {
            return this.exo.getPlayWhenReady();
        }

        return false;
    }

    public boolean isPaused() {
        if (this.exo != null) {
            return !this.exo.getPlayWhenReady();
        }

        return false;
    }

    public String getProtocol() {
        if (exo == null) {
            return PROTOCOL_UNKNOWN;
        }
        return exo.getProtocol();
    }

    /**
     * mLastErrorCode is set by onPlayerError and doOnExoError.
     */
    public boolean isError() {
        return mLastErrorCode != ERROR_SUCCESS;
    }

    public boolean isFinished() {
        // With no wrapper, playback counts as finished.
        if (exo == null) return true;
        return (exo != null && Player.STATE_ENDED == exo.getPlaybackState());
    }

    public boolean isSeeking() {
        return mSeeking;
    }

    /**
     * True only when the video track array is present and empty and the audio track array has
     * entries; a null video array gives false.
     */
    public boolean isAudioOnly() {
        if (exo != null) {
            TrackGroupArray videoTrack = exo.getVideoTrackArray();

            if (videoTrack != null && videoTrack.length == 0) {
                videoTrack = exo.getAudioTrackArray();

                if (videoTrack != null && videoTrack.length > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reset to null by play. A content type set on the resource takes precedence and is not
     * cached; only a live answer from the wrapper is stored, so a false answer is asked for again
     * on the next call.
     */
    Boolean isLiveCache = null;
    public boolean isLive() {
        if (isLiveCache != null) {
            return isLiveCache;
        }
        boolean live = false;
        if (mMediaResource != null) {
            if (mMediaResource.getVideoContentType() != null) {
                live = MediaResource.VIDEO_CONTENT_LIVE.equals(mMediaResource.getVideoContentType());
            } else {
                if (exo != null) {
                    live = exo.isLive();
                    if (live) {
                        isLiveCache = live;
                    }
                }
            }
        }

        return live;
    }

    private void logExoType(String url) {
        Log.i(TAG, "Using MODE_EXO v2.12.3 to play "+url);
    }

    /**
     * Returns -1 without a wrapper; the millisecond version does the same.
     */
    public int getCurrentStreamPosition() {
        if (exo == null) {
            return -1;
        }
        return exo.getCurrentPositionSeconds();
    }

    public long getCurrentStreamPositionMS() {
        if (exo == null) {
            return -1;
        }
        return exo.getCurrentPositionMillis();
    }

    @Override
    public Date getCurrentStreamPositionAsDate() {
        throw new UnsupportedOperationException("getCurrentStreamPositionAsDate" + METHOD_NOT_SUPPORTED);
    }

    public int getPositionInDVR() {

        // Position is reported only for live streams with a positive duration, which
        // getStreamDuration gives only when DVR is enabled; otherwise 0.
        if (exo != null && isLive() && getStreamDuration() > 0) {
            return exo.getCurrentPositionSeconds();
        }
        return 0;
    }

    public long getDVRLength() {
        return getStreamDuration();
    }

    public String getStreamsInfo() {
        throw new UnsupportedOperationException("getStreamsInfo" + METHOD_NOT_SUPPORTED);
    }

    /**
     * Returns 0 without a wrapper and 0 for live streams unless enableDVRfeatures(true) was
     * called; otherwise the wrapper's duration in seconds.
     */
    public int getStreamDuration() {
        if (exo == null) {
            return 0;
        }
        if (exo != null && isLive() && !isDVREnabled) {
            return 0;
        }
        return exo.getDurationSeconds();
    }

    public void setFullScreenMode(int fullScreenMode) {
        Log.i(TAG, "Calling setFullScreen: " + fullScreenMode);

        // NONE with a known video size sets the layout to the video's pixel size, for example
        // 1280x720. Any other mode, or a size not yet known, fills the parent. The scaled size is
        // reset to the video size so the next onMeasure rescales from the video's own dimensions.
        mFullscreenMode = fullScreenMode;
        if (mFullscreenMode == FULLSCREEN_MODE_NONE && mVideoWidth != 0 && mVideoHeight != 0) {
            ViewGroup.LayoutParams rl = getLayoutParams();
            rl.width = mVideoWidth;
            rl.height = mVideoHeight;
            setLayoutParams(rl);
        } else {
            ViewGroup.LayoutParams rl = getLayoutParams();
            rl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rl.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(rl);
        }
        scaledHeight = mVideoHeight;
        scaledWidth = mVideoWidth;

        fireEvent(12);
    }

    public void setFullScreen(boolean mode) {
        if (mode)
            setFullScreenMode(FULLSCREEN_MODE_TOTAL);
        else setFullScreenMode(FULLSCREEN_MODE_NONE);

    }

    public int getFullScreenMode() {
        return mFullscreenMode;
    }

    /**
     * Both keep-aspect modes need a known video size and measure 1x1 until it arrives. A mode that
     * matches none of the four branches sets no measured size here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getRawDimensions(widthMeasureSpec, heightMeasureSpec);
        if (mFullscreenMode == FULLSCREEN_MODE_KEEP_ASPECT_RATIO_FIT_SCREEN) {
            if (scaledHeight != 0 && scaledWidth != 0) {
                resizeVideoWithRatio(rawWidth, rawHeight, false);
            } else {
                setMeasuredDimension(1, 1);
            }
        } else if (mFullscreenMode == FULLSCREEN_MODE_KEEP_ASPECT_RATIO_FILL_SCREEN) {
            if (scaledHeight != 0 && scaledWidth != 0) {
                resizeVideoWithRatio(rawWidth, rawHeight, true);// clipped
            } else {
                setMeasuredDimension(1, 1);
            }
        } else if (mFullscreenMode == FULLSCREEN_MODE_NONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (mFullscreenMode == FULLSCREEN_MODE_TOTAL) {
            setMeasuredDimension(rawWidth, rawHeight);
        }
    }

    /**
     * A spec size of zero keeps the previous raw value, so an unconstrained pass does not wipe the
     * last real size.
     */
    private void getRawDimensions(int widthMeasureSpec, int heightMeasureSpec) {
        int rw = View.MeasureSpec.getSize(widthMeasureSpec);
        int rh = View.MeasureSpec.getSize(heightMeasureSpec);

        if (rw != 0) {
            rawWidth = rw;
        }
        if (rh != 0) {
            rawHeight = rh;
        }
    }

    /**
     * Recursive: each step pins one dimension to the limit and scales the other by the current
     * ratio, until isResizingCompleted holds, and then the result is applied.
     */
    private void resizeVideoWithRatio(int maxWidth, int maxHeight, boolean fill) {

        if (isResizingCompleted(maxWidth, maxHeight, fill)) {
            setScaledDimensions();
        } else {
            recalculateScaledWidthAndHeight(maxWidth, maxHeight, fill);
            resizeVideoWithRatio(maxWidth, maxHeight, fill);
        }
    }

    /**
     * Done when both dimensions equal the limits, or when one equals its limit and the other is
     * past its limit in the mode's direction: below for fit, above for fill. Fit example: 1280x720
     * in 1080x1920 becomes 1080x607, width reached and height below, so done.
     */
    public boolean isResizingCompleted(int maxWidth, int maxHeight, boolean fill) {
        boolean widthReached = maxWidth == this.scaledWidth;
        boolean heightReached = maxHeight == this.scaledHeight;

        // Fill example: the same 1080x607 is not done, since neither value exceeds its limit. The
        // next step pins the height, 1080/607*1920 gives 3416x1920, height reached and width
        // above, so done, with the width clipped.
        boolean widthSatisfiesMode = fill ? this.scaledWidth > maxWidth : this.scaledWidth < maxWidth;
        boolean heightSatisfiesMode = fill ? this.scaledHeight > maxHeight : this.scaledHeight < maxHeight;

        return (widthReached && heightReached)
                || ((widthReached || heightReached) && (widthSatisfiesMode || heightSatisfiesMode));
    }

    /**
     * Also fixes the surface buffer to the scaled size so the decoded image matches the measured
     * area.
     */
    private void setScaledDimensions() {
        setMeasuredDimension(scaledWidth, scaledHeight);
        if (exo == null) {
            return;
        }
        SurfaceHolder holder = exo.getSurfaceHolder();
        if (holder == null) return;
        holder.setFixedSize(this.scaledWidth, this.scaledHeight);
    }

    /**
     * Width above the limit with height within it pins the width; the opposite case pins the
     * height. When both are above, or both within, the call picks by the size of each gap, and the
     * choice is reversed between fit and fill.
     */
    private void recalculateScaledWidthAndHeight(int maxWidth, int maxHeight, boolean fill) {
        int deltaWidth = maxWidth - this.scaledWidth;
        int deltaHeight = maxHeight - this.scaledHeight;

        if (deltaWidth != 0 || deltaHeight != 0) {
            boolean widthShrunk = deltaWidth < 0;
            boolean heightShrunk = deltaHeight < 0;
            // When both gaps have the same size, both flags are false, so expandVideoFrameSize
            // pins the height.
            boolean heightSmaller = Math.abs(deltaWidth) < Math.abs(deltaHeight);
            boolean widthSmaller = Math.abs(deltaWidth) > Math.abs(deltaHeight);

            if (widthShrunk && heightShrunk) {
                expandVideoFrameSize(fill ? heightSmaller : widthSmaller, maxWidth, maxHeight);
            } else if (widthShrunk) {
                calculateNewHeight(maxWidth);
            } else if (heightShrunk) {
                calculateNewWidth(maxHeight);
            } else {
                expandVideoFrameSize(fill ? widthSmaller : heightSmaller, maxWidth, maxHeight);
            }
        }

    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    public int getScaledHeight() {
        return scaledHeight;
    }

    /**
     * A true argument pins the width to maxWidth and derives the height; false pins the height and
     * derives the width.
     */
    private void expandVideoFrameSize(boolean heightSmaller, int maxWidth, int maxHeight) {
        if (heightSmaller) {
            calculateNewHeight(maxWidth); // it extends height
        } else {
            calculateNewWidth(maxHeight); // it extends width
        }
    }

    /**
     * Keeps the current height-to-width ratio and truncates. onMeasure only gets here with both
     * scaled dimensions non-zero, so the divisor is never zero.
     */
    private void calculateNewHeight(int maxWidth) {
        float newRatio = ((this.scaledHeight + 0.0f) / this.scaledWidth);
        int newHeight = (int) (maxWidth * newRatio);

        scaledHeight = newHeight;
        scaledWidth = maxWidth;
    }

    private void calculateNewWidth(int maxHeight) {
        float newRatio = ((scaledWidth + 0.0f) / scaledHeight);
        int newWidth = (int) (maxHeight * newRatio);
        scaledWidth = newWidth;
        scaledHeight = maxHeight;
    }

    public int getBufferingPercentage() {
        if (exo != null) {
            return exo.getBufferedPercentage();
        }
        return 0;
    }

    public void setNetSessionMode(int sessionMode) {
        throw new UnsupportedOperationException("setNetSessionMode" + METHOD_NOT_SUPPORTED);
    }

    public void setVideoBufferSize(int size) {
		throw new UnsupportedOperationException("setVideoBufferSize" + METHOD_NOT_SUPPORTED);
    }

    public TrackGroupArray getAvailableAudioTracks() {
        if (exo == null) {
            return null;
        }
        return exo.getAudioTrackArray();
    }

    public void switchAudioTrack(int index) {
        if (exo == null) {
            return;
        }
        exo.selectAudioTrack(index);
    }

    /**
     * Returns the current audio track index in mode exo
     */
    public int getCurrentAudioTrackIndex() {
        if (exo == null) {
            return 0;
        }
        return exo.getCurrentAudioTrackIndex();
    }

    /**
     * The value read is also cached in mFps.
     */
    @Override
    public float getFPS() {
        if (exo == null) {
            return FPS_NOT_REPORTED;
        }
        mFps = exo.getFrameRate();
        return mFps;
    }

    /**
     * Starts the progress loop; updateProgress then schedules itself.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        LogManager.log(TAG, "onTimelineChanged");
        updateProgress();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        LogManager.log(TAG, "onTracksChanged");
        // Pending static indexes are applied once tracks are known. A -1 paired with a set index
        // is raised to 0, so track 2 with format -1 applies (2, 0). Both are then reset so later
        // track changes do not apply them again.
        if (nTrackIndex != -1 || nFormatIndex != -1) {
            nTrackIndex = Math.max (nTrackIndex, 0);
            nFormatIndex = Math.max (nFormatIndex, 0);
            setTrackIndexes (nTrackIndex, nFormatIndex);

            nTrackIndex = nFormatIndex = -1;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        LogManager.log(TAG, "onLoadingChanged " + isLoading);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        String stateString = "state [" + getStateString(playbackState) + "]";
        LogManager.log(TAG, stateString);

        // BUFFERING marks buffering and checks for a stall. ENDED fires its event and then stops.
        // IDLE reports only an IOException to the container as a source error. READY fires the
        // completion events that are pending for buffering, seek and resume.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                mBuffering = true;
                checkStall();
                fireEvent(5);
                break;
            case Player.STATE_ENDED:
                isPlaybackReady = false;
                fireEvent(2);
                stop();
                break;
            case Player.STATE_IDLE:
                Exception lastException = getLastException();
                if (lastException == null) {
                    break;
                }
                if (lastException instanceof IOException) {
                    videoPlayerContainer.onResourceError(ErrorType.TYPE_SOURCE, lastException);
                }
                break;
            case Player.STATE_READY:
                // Fills in the resource duration if it has none.
                checkMediaResourceDuration();
                if (mBuffering) {
                    mBuffering = false;
                    fireEvent(6);
                }
                if (mSeeking) {
                    fireEvent(11);
                    mSeeking = false;
                }
                if (isResuming) {
                    fireEvent(1);
                    isResuming = false;
                }

                // The first READY of a playback fires the ready event and takes the first bitrate
                // sample, which validateBitrateChange only records as the baseline.
                if (!isPlaybackReady) {
                    isPlaybackReady = true;
                    fireEvent(3);
                    validateBitrateChange();
                    if (exo != null) {
                        exo.updateCMCD("tb", "st", "br", "pr");
                    }
                }
                break;
        }
    }

    /**
     * Reads a static flag, so it reflects the player's internal state at the moment BUFFERING is
     * reported.
     */
    private void checkStall() {
        // dispatch stalling event while rebuffering
        if (ExoPlayerImplInternal.rebuffering) {
            fireEvent(33);
        }
    }

    private void checkMediaResourceDuration() {
        if (mMediaResource == null) return;
        if (mMediaResource.isDurationSet()) return; // already set
        // getStreamDuration is 0 for live without DVR, so that is the duration stored then.
        int streamDuration = getStreamDuration();
        mMediaResource.setDuration(streamDuration);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        LogManager.error(TAG, "onRepeatModeChanged: " + repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        LogManager.error(TAG, "onShuffleModeEnabledChanged: " + shuffleModeEnabled);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        LogManager.error(TAG,"ExoPlaybackException on VideoPlayerViewExo", error);

        mLastException = getRealException(error);
        // The code is EXO2_ERROR_BASE plus the error type. The HTTP code comes from the cause only
        // when it is an InvalidResponseCodeException; otherwise it is -1.
        mLastErrorCode = error.type + EXO2_ERROR_BASE;
        mLastHttpErrorCode = getLastHttpErrorCode(error.getCause());

        fireEvent(4);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        LogManager.error(TAG, "onPositionDiscontinuity: " + reason);
    }

    /**
     * Reports a load error the same way as a player error, but with EXO2_ERROR_BASE and no type
     * added.
     */
    private void doOnExoError(Exception e, String source) {

        LogManager.error(TAG, source);
        LogManager.error(TAG, e);

        mLastException = e;
        mLastErrorCode = EXO2_ERROR_BASE;
        mLastHttpErrorCode = getLastHttpErrorCode(e);

        fireEvent(4);

    }

    /**
     * Returns the cause stored for the error's type; any other type returns the
     * ExoPlaybackException itself.
     */
    private Exception getRealException(ExoPlaybackException error) {
        switch (error.type) {
            case ExoPlaybackException.TYPE_RENDERER:
                return error.getRendererException();
            case ExoPlaybackException.TYPE_SOURCE:
                return error.getSourceException();
            case ExoPlaybackException.TYPE_UNEXPECTED:
                return error.getUnexpectedException();
        }
        return error;
    }

    private int getLastHttpErrorCode(Throwable error) {
        // instanceof is already false for null, so null input gives -1.
        if ((error != null && error instanceof HttpDataSource.InvalidResponseCodeException)) {
            HttpDataSource.InvalidResponseCodeException httpDataSourceException = (HttpDataSource.InvalidResponseCodeException) error;
            return httpDataSourceException.responseCode;
        } else {
            return -1;
        }
    }

    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        LogManager.log(TAG, "onPlaybackParametersChanged" + playbackParameters);
    }

    /**
     * The value read is also cached in mCurrentBitrate; BITRATE_NOT_REPORTED without a wrapper.
     */
    public long getCurrentBitrate() {
        if (exo == null) {
            return BITRATE_NOT_REPORTED;
        }
        mCurrentBitrate = exo.getCurrentBitrate();
        return mCurrentBitrate;
    }

    /**
     * Progress loop. It fires the progress event once playback is ready and schedules itself again
     * unless the state is IDLE or ENDED. removeCallbacks first means at most one run is waiting,
     * even when onTimelineChanged calls this while one is queued.
     */
    private void updateProgress() {
        if (abortPlayback) {
            abortPlayback();
            return;
        }
        long currentPositionMillis = exo == null ? 0 : exo.getCurrentPositionMillis();
        if (exo != null) {
            exo.getCurrentPositionSeconds();
        }
        if (isPlaybackReady) {
            fireEvent(0);
        }
        removeCallbacks(updateProgressAction);

        int playbackState = (exo == null ? Player.STATE_IDLE : exo.getPlaybackState());
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs;
            // exo cannot be null here, because a null wrapper gives STATE_IDLE and skips this
            // block. While playing, the next tick lands on a whole second: at 12350 ms the delay
            // is 650. At 12900 ms, 100 is under 200, so the delay becomes 1100 and the tick lands
            // at 14000.
            if (exo.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                delayMs = 1000 - (currentPositionMillis % 1000);
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            } else {
                delayMs = 1000;
            }
            postDelayed(updateProgressAction, delayMs);
        }
    }

    /**
     * The flag is kept so a rebuilt wrapper gets captions enabled again.
     */
    public void enableCloseCaptions() {
        closeCaptionsEnabled = true;
        if (exo == null) {
            return;
        }
        exo.enableCloseCaptions();
    }

    public void setTextRendererOutput(TextOutput output) {
        this.textRendererOutput = output;
        if (exo == null) {
            return;
        }
        exo.setTextRendererOutput(output);
    }

    /**
     * Forgets the stored output so a rebuilt wrapper does not attach it again.
     */
    public void clearTextOutput(TextOutput output) {
        this.textRendererOutput = null;
        if (exo == null) {
            return;
        }
        exo.clearTextOutput(output);
    }

    /**
     * Sets ID3 metadata listener to the underlying exo.
     * @param id3MetadataListener Implementation of the listener.
     */
    public void setID3MetadataListener(MetadataOutput id3MetadataListener) {
        if (exo != null) {
            exo.setMetadataListener(id3MetadataListener);
        }
    }

    public void mute() {
        MuteHelper.mute(exo);
    }

    public void unmute() {
        MuteHelper.unmute(exo);
    }

    public void setVolume(float volume) {
        if (exo == null) {
            return;
        }
        exo.setVolume(volume);
    }

    private long getDVRWindowStartTime() {
        if (exo == null) {
            return C.TIME_UNSET;
        }
        return exo.getWindowStartTime();
    }

    public long getCurrentPositionPeriodInMillis() {
        if (exo == null) {
            return C.TIME_UNSET;
        }
        return exo.getCurrentPositionPeriod();
    }

    /**
     * The first call only records a baseline. Each later change counts one switch up or down
     * against the previous value, updates CMCD, fires the event and becomes the new baseline. For
     * example, 800000 followed by 1200000 counts one switch up.
     */
    private void validateBitrateChange() {
        if (mBitrateBeforeSwitch != -1 && mBitrateBeforeSwitch != getCurrentBitrate()) { // this is the tracker for the up/down counter
            if (getCurrentBitrate() > mBitrateBeforeSwitch) {
                mBitrateSwitchUpCount++;
            } else {
                mBitrateSwitchDownCount++;
            }
            if (exo != null) {
                exo.updateCMCD("br");
            }
            fireEvent(8);
            mBitrateBeforeSwitch = getCurrentBitrate();
        } else if (mBitrateBeforeSwitch == -1) {
            mBitrateBeforeSwitch = getCurrentBitrate();
        }
    }

    public void setPlayWhenReady(boolean playbackState) {
        if (exo == null) {
            return;
        }
        exo.setPlayWhenReady(playbackState);
    }

    public void enableDVRfeatures(boolean state) {
        super.enableDVRfeatures(state);
        // Read by getStreamDuration, which returns 0 for live streams unless this is true.
        this.isDVREnabled = state;
    }

    /**
     * Run through safeRun when the video size changes. It fixes the surface buffer to the video's
     * pixel size, fires the size event and samples the bitrate.
     */
    private final Runnable mVideoSize = new Runnable() {
        @Override
        public void run() {
            if (exo != null) {
                exo.getSurfaceHolder().setFixedSize(mVideoWidth, mVideoHeight);
                fireEvent(13);
                validateBitrateChange();
            }
        }
    };
    /**
     * A single Runnable instance, so removeCallbacks in updateProgress cancels exactly the one
     * postDelayed queued.
     */
    private final Runnable updateProgressAction = this::updateProgress;

    /**
     * Each index setter stores its value first so iniVideoPlayerViewExo can apply it to a later
     * wrapper.
     */
    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
        if (exo != null) {
            exo.setTrackIndex(trackIndex);
        }
    }

    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
        if (exo != null) {
            exo.setFormatIndex(formatIndex);
        }
    }

    public void setTrackIndexes(int trackIndex, int formatIndex) {
        this.trackIndex = trackIndex;
        this.formatIndex = formatIndex;
        if (exo == null) {
            return;
        }
        exo.setTrackIndexes(trackIndex, formatIndex);
    }

    /**
     * An empty map without a wrapper.
     */
    public Map<Pair<Integer, Integer>, String> getDataTracks() {
        if (exo == null) {
            return new HashMap<>();
        }
        return exo.getDataTracks();
    }

    /**
     * A first call, or a call when the stored list is empty, replaces the list. Later calls
     * append, except when thumbnails are enabled but not yet placed: then only the first entry of
     * the new list goes in at the reserved index. Captions [A] followed by setThumbnails gives [T,
     * A]. The whole list is sent to the wrapper each time.
     */
    public void sideload(List<SideloadedCaptionsData> sideloadedCaptionsData) {
        if (this.sideloadedCaptionsData == null || this.sideloadedCaptionsData.isEmpty()) {
            // keep a mutable copy so later sideloads can add to it
            this.sideloadedCaptionsData = sideloadedCaptionsData == null ? null : new ArrayList<>(sideloadedCaptionsData);
        } else {
            if (areThumbnailsEnabled() && !areThumbnailsSideloaded) { // the thumbnails take the reserved index
                this.sideloadedCaptionsData.add(0, sideloadedCaptionsData.get(0));
            } else {
                this.sideloadedCaptionsData.addAll(sideloadedCaptionsData);
            }
        }
        // Records whether thumbnails were enabled when this call ran, so the reserved slot is
        // filled only once.
        areThumbnailsSideloaded = areThumbnailsEnabled();
        if (exo == null) {
            return;
        }
        exo.sideload(this.sideloadedCaptionsData);
    }

	public void switchBitrateUp() throws Exception {
	}

	public void switchBitrateDown() throws Exception {
	}

	public double getRebufferingTime() {
		// exo does not (yet) provide this info
		return 0;
	}

	public int getRebuffers() {
		// exo does not (yet) provide this info
		return 0;
	}

	public int getBitratesSwitchesUp () {
		// exo does not (yet) provide this info
		return 0;
	}

	public int getBitratesSwitchesDown () {
		// exo does not (yet) provide this info
		return 0;
	}

	public long getBytesLoaded () {
		// exo does not (yet) provide this info
		return 0;
	}

	public long getLatency () {
		// exo does not (yet) provide this info
		return 0;
	}

    public HashMap<Integer, Integer> getAvailableBitrates() {
        return exo.getAvailableBitrates();
    }

    @Override
    public List<QualityLevel> getQualityLevels() {
        if (exo == null) {
            // An empty list without a wrapper.
            return new ArrayList<>();
        }
        return exo.getQualityLevels();
    }

    @Override
    public void setManualSwitching(boolean manualSwitch) {
        // Not supported
    }

    @Override
    public void setQualityLevel(int qualityLevelIndex) {
        // Stored so getSelectedQualityLevel can answer from the list, while
        // getSelectedQualityLevelIndex asks the wrapper instead.
        this.selectedQualityLevel = qualityLevelIndex;
        if (exo == null) {
            return;
        }
        exo.setQualityLevel(qualityLevelIndex);
    }

    public int getSelectedQualityLevelIndex() {
        if (exo == null) {
            return -1;
        }
        return exo.getSelectionOverride();
    }

    public QualityLevel getSelectedQualityLevel() {
        List<QualityLevel> availableQualityLevels = getQualityLevels();
        // A negative or out-of-range index returns null.
        if (selectedQualityLevel >= 0 && selectedQualityLevel < availableQualityLevels.size()) {
            return availableQualityLevels.get(selectedQualityLevel);
        }
        return null; // auto quality was selected.
    }

    public int getPlaybackState() {
        if (exo == null) {
            // With no wrapper the state reads as ENDED.
            return Player.STATE_ENDED;
        }
        return exo.getPlaybackState();
    }

    public String getLatestChunkUri() {
        return latestChunkUri;
    }

    /**
     * Given to the wrapper in iniVideoPlayerViewExo, and also called directly by onLoadStarted and
     * onLoadCompleted.
     */
    private final VideoStatsEvents videoSizeEvents = new VideoStatsEvents() {
        @Override
        public void videoSizeChanged(int width, int height) {
            // The scaled size is reset to the new video size so the next onMeasure rescales from
            // it. The surface update runs through safeRun.
            mVideoWidth = width;
            mVideoHeight = height;
            scaledWidth = width;
            scaledHeight = height;
            safeRun(mVideoSize);
        }

        @Override
        public void onChunkLoadCompleted(String uri) {
            // Records the URI, fires the chunk event and lets the wrapper adjust the playback
            // rate.
            latestChunkUri = uri;
            fireEvent(20);

            if (exo != null) {
                exo.adjustPlaybackRate();
            }
        }

        @Override
        public void onChunkLoadStarted(String uri) {
            // The first chunk load after a seek counts as seek completion. Clearing the flag here
            // stops STATE_READY from firing the same event again.
            if (mSeeking) {
                fireEvent(11);
                mSeeking = false;
            }
        }

    };

    @Override//MediaSourceEventListener
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    @Override//MediaSourceEventListener
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    @Override//MediaSourceEventListener
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // Every load error is reported as a player error, whatever wasCanceled says.
        doOnExoError(error, "onLoadError AdaptiveMediaSourceEventListener");
    }

    @Override//MediaSourceEventListener
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        String stringUri = toString(loadEventInfo.uri);
        videoSizeEvents.onChunkLoadStarted(stringUri);
    }

    /**
     * A null URI becomes an empty string.
     */
    private String toString(Uri uri) {
        return uri == null ? "" : uri.toString();
    }

    @Override//MediaSourceEventListener
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    @Override//MediaSourceEventListener
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        String stringUri = toString(loadEventInfo.uri);
        videoSizeEvents.onChunkLoadCompleted(stringUri);
    }

    public void setDownloadRequestProvider(DownloadRequestProvider downloadRequestProvider) {
        this.downloadRequestProvider = downloadRequestProvider;
        if (exo != null) {
            exo.setDownloadRequestProvider(downloadRequestProvider);
        }
    }

    /**
     * Returns 1 without a wrapper.
     */
    public float getPlaybackRate() {
        if (exo != null) {
            return exo.getPlaybackRate();
        }
        return 1;
    }

    /**
     * A rate or pitch of zero or less is replaced by 1 on its own, so (0, 1.5) plays at 1x with
     * pitch 1.5.
     */
    public void setPlaybackRate(float rate, float pitch) {
        if (rate <= 0) {
            LogManager.error(TAG, "Rate can't be negative or zero, continuing the action with default value 1x");
            rate = 1;
        }
        if (pitch <= 0) {
            LogManager.error(TAG, "Pitch can't be negative or zero, continuing the action with default value 1x");
            pitch = 1;
        }

        if (exo != null) {
            exo.setPlaybackRate(rate, pitch);
            exo.updateCMCD("pr");
        }
    }

    @Override
    public long getBufferAvailable() {
        if (exo != null) {
            return exo.getBufferAvailable();
        }
        return 0;
    }

    public void onCCEnabled() {
        fireEvent(31);
    }

    public void onCCDisabled() {
        fireEvent(32);
    }

    @Override
    public AmpBasePlayer getAmpBasePlayer() {
        if (exo != null) {
            return exo.getPlayer();
        }
        return null;
    }

    @Override
    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        if (exo != null) {
            exo.setBandwidthMeter(bandwidthMeter);
        }
    }

    /**
     * Creates the holder again if it is null before handing it the runnable.
     */
    @Override
    public void safeRun(Runnable runnable) {
        if (threadHolder == null) {
            threadHolder = new ThreadHolder();
        }
        threadHolder.execute(runnable);
    }

    @Override
    public Looper getCurrentLooper() {
        return Util.getCurrentOrMainLooper();
    }

    /**
     * The flag is set before sideload so the thumbnails entry takes the reserved slot. Track and
     * format 0 are then selected on the wrapper.
     */
    @Override
    public void setThumbnails(String url) {
        areThumbnailsEnabled = true;
        sideload(Collections.singletonList(new SideloadedCaptionsData("text/vtt", url)));
        if (exo == null) {
            return;
        }
        exo.setTrackIndexes(THUMBNAILS_RESERVED_INDEX, THUMBNAILS_RESERVED_INDEX);
    }

    public void setThumbnails(String url, String pattern) {
        // The pattern is stored before the track is set up, so getThumbnailsBasePath already
        // returns it.
        thumbnailsBasePath = pattern;
        setThumbnails(url);
    }

    @Override
    public List<Cue> getThumbnailByPosition(long positionInSeconds) {
        if (exo == null) {
            return null;
        }
        // Seconds become milliseconds, so 42 asks for 42000; null without a wrapper.
        return exo.getThumbnail(positionInSeconds * 1000);
    }

    @Override
    public boolean areThumbnailsEnabled() {
        return areThumbnailsEnabled;
    }

    @Override
    public String getThumbnailsBasePath() {
        return thumbnailsBasePath;
    }

    @Override
    public boolean isBuffering() {
        return mBuffering;
    }

    public int getStreamType() {
        if (exo == null) {
            // C.TYPE_OTHER without a wrapper.
            return C.TYPE_OTHER;
        }
        return exo.getStreamType();
    }

    @Override
    public void addId3TagsEventListener(ID3TagEventListener id3TagEventListener) {
        id3TagsSessionHandler.addEventListener(id3TagEventListener);
    }

    @Override
    public void removeId3TagsEventListener(ID3TagEventListener id3TagEventListener) {
        id3TagsSessionHandler.removeEventListener(id3TagEventListener);
    }

    /**
     * Used only for logging; an unknown state gives "?".
     */
    private String getStateString(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                return "STATE_BUFFERING";
            case Player.STATE_ENDED:
                return "STATE_ENDED";
            case Player.STATE_IDLE:
                return "STATE_IDLE";
            case Player.STATE_READY:
                return "STATE_READY";
        }
        return "?";
    }

    /**
     * Callbacks the wrapper uses to report video size changes and chunk load starts and
     * completions back to this view.
     */
    public interface VideoStatsEvents {
        public void videoSizeChanged(int width, int height);

        public void onChunkLoadCompleted(String uri);

        public void onChunkLoadStarted(String uri);

    }

}
