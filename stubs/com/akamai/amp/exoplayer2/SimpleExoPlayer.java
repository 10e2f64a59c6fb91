// Stand-in for ExoPlayer's SimpleExoPlayer: a plain engine on the app's looper, with no decoding or rendering. prepare()
// reads the sources' manifests (IDLE -> BUFFERING -> READY); the position then advances with the clock while playing,
// and a window ends at its duration when one is known. Listeners hear of timeline, tracks, state, errors and metadata.
package com.akamai.amp.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.akamai.amp.exoplayer2.ampcustom.AmpBasePlayer;
import com.akamai.amp.exoplayer2.analytics.AnalyticsListener;
import com.akamai.amp.exoplayer2.audio.AudioAttributes;
import com.akamai.amp.exoplayer2.metadata.Metadata;
import com.akamai.amp.exoplayer2.metadata.MetadataOutput;
import com.akamai.amp.exoplayer2.source.BaseMediaSource;
import com.akamai.amp.exoplayer2.source.BehindLiveWindowException;
import com.akamai.amp.exoplayer2.source.ConcatenatingMediaSource;
import com.akamai.amp.exoplayer2.source.MediaSource;
import com.akamai.amp.exoplayer2.source.MediaSourceFactory;
import com.akamai.amp.exoplayer2.source.TrackGroup;
import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.exoplayer2.text.TextOutput;
import com.akamai.amp.exoplayer2.trackselection.MappingTrackSelector;
import com.akamai.amp.exoplayer2.trackselection.TrackSelectionArray;
import com.akamai.amp.exoplayer2.trackselection.TrackSelector;
import com.akamai.amp.exoplayer2.upstream.BandwidthMeter;
import com.akamai.amp.exoplayer2.util.Util;
import com.akamai.amp.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class SimpleExoPlayer implements Player {
    private static final long TICK_MS = 100;

    private final Handler handler = new Handler(Util.getCurrentOrMainLooper());
    private final MediaSourceFactory mediaSourceFactory;
    private final MappingTrackSelector trackSelector;
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final List<MetadataOutput> metadataOutputs = new ArrayList<>();
    private final List<TextOutput> textOutputs = new ArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private final ArrayDeque<Runnable> pendingNotifications = new ArrayDeque<>();
    private boolean notifying;

    private final List<BaseMediaSource> windows = new ArrayList<>();
    private Timeline timeline = Timeline.EMPTY;
    private boolean prepared;
    private int generation;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private float volume = 1f;

    private int windowIndex;
    private long positionMs = C.TIME_UNSET;
    private long positionRealtimeMs;

    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private Format videoFormat;
    private List<Cue> currentCues = Collections.emptyList();
    private SurfaceHolder surfaceHolder;
    private Format reportedVideoFormat;

    private final Runnable tick = this::tick;

    protected SimpleExoPlayer(Builder builder) {
        mediaSourceFactory = builder.mediaSourceFactory;
        // A selector that is not a MappingTrackSelector throws ClassCastException here, while
        // ExoPlayer takes any TrackSelector.
        trackSelector = (MappingTrackSelector) builder.trackSelector;
        trackSelector.init(this::onTrackSelectionsInvalidated);
    }

    // Playlist and preparation.

    public void setMediaItem(MediaItem mediaItem, boolean resetPosition) {
        setMediaSource(mediaSourceFactory.createMediaSource(mediaItem), resetPosition);
    }

    public void setMediaSource(MediaSource mediaSource, boolean resetPosition) {
        if (resetPosition) {
            windowIndex = 0;
            positionMs = C.TIME_UNSET;
        } else {
            rebasePosition();
        }
        generation++;
        windows.clear();
        if (mediaSource instanceof ConcatenatingMediaSource) {
            ConcatenatingMediaSource playlist = (ConcatenatingMediaSource) mediaSource;
            for (int i = 0; i < playlist.getSize(); i++) windows.add((BaseMediaSource) playlist.getMediaSource(i));
        } else {
            windows.add((BaseMediaSource) mediaSource);
        }
        prepared = false;
        timeline = Timeline.EMPTY;
        trackSelector.setCurrentMappedTrackInfo(null);
        trackGroups = TrackGroupArray.EMPTY;
        videoFormat = null;
        reportedVideoFormat = null;
        if (state != STATE_IDLE) startPreparing();
    }

    public void prepare() {
        // With no media set this does nothing and the state stays IDLE, whereas ExoPlayer moves to
        // ENDED on an empty playlist.
        if (state == STATE_IDLE && !windows.isEmpty()) startPreparing();
    }

    private void startPreparing() {
        int preparation = ++generation;
        setState(STATE_BUFFERING);
        handler.post(() -> continueLoading(preparation));
    }

    /** Reads what is missing (manifests, the segments at the position) and becomes ready, or fails. */
    private void continueLoading(int preparation) {
        if (preparation != generation) return;
        if (!prepared) {
            try {
                // Every source is prepared synchronously inside a task on the app's looper, where
                // ExoPlayer loads on its own threads.
                for (BaseMediaSource window : windows) window.prepare();
            } catch (IOException e) {
                fail(e);
                return;
            }
            prepared = true;
            windowIndex = Math.min(windowIndex, windows.size() - 1);
            positionMs = clampPosition(positionMs);
            positionRealtimeMs = SystemClock.elapsedRealtime();
            timeline = buildTimeline();
            notifyListeners(l -> l.onTimelineChanged(timeline, TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED));
            onWindowChanged();
        }
        if (advanceSource()) setState(STATE_READY);
    }

    private Timeline buildTimeline() {
        Timeline.Window[] described = new Timeline.Window[windows.size()];
        for (int i = 0; i < described.length; i++) {
            BaseMediaSource source = windows.get(i);
            described[i] = new Timeline.Window();
            described[i].windowStartTimeMs = source.getWindowStartTimeMs();
            described[i].defaultPositionMs = source.getDefaultPositionMs();
            described[i].positionInFirstPeriodMs = source.getPositionInFirstPeriodMs();
        }
        return new Timeline(described);
    }

    private long clampPosition(long requestedMs) {
        BaseMediaSource window = windows.get(windowIndex);
        if (requestedMs == C.TIME_UNSET) return window.getDefaultPositionMs();
        long durationMs = window.getDurationMs();
        return Math.max(0, durationMs == C.TIME_UNSET ? requestedMs : Math.min(requestedMs, durationMs));
    }

    /** Reloads a due live playlist and loads what the position needs; false after a failure. */
    private boolean advanceSource() {
        BaseMediaSource window = windows.get(windowIndex);
        try {
            long shiftMs = window.reloadIfDue();
            if (shiftMs >= 0) {
                rebasePosition();
                if (positionMs < shiftMs) throw new BehindLiveWindowException();
                positionMs -= shiftMs;
                timeline = buildTimeline();
                notifyListeners(l -> l.onTimelineChanged(timeline, TIMELINE_CHANGE_REASON_SOURCE_UPDATE));
            }
            for (Metadata metadata : window.advanceTo(getCurrentPosition())) {
                for (MetadataOutput output : new ArrayList<>(metadataOutputs)) output.onMetadata(metadata);
            }
        } catch (IOException e) {
            fail(e);
            return false;
        }
        return true;
    }

    private void tick() {
        if (state != STATE_READY || !advanceSource()) return;
        BaseMediaSource window = windows.get(windowIndex);
        long durationMs = window.getDurationMs();
        if (!window.isLive() && durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) {
            onWindowEnded();
        }
        updateCues();
        scheduleTick();
    }

    private void scheduleTick() {
        handler.removeCallbacks(tick);
        if (state == STATE_READY) handler.postDelayed(tick, TICK_MS);
    }

    private void onWindowEnded() {
        int next = repeatMode == REPEAT_MODE_ONE ? windowIndex : windowIndex + 1;
        if (next == windows.size() && repeatMode == REPEAT_MODE_ALL) next = 0;
        if (next == windows.size()) {
            setState(STATE_ENDED);
            return;
        }
        boolean changed = next != windowIndex;
        windowIndex = next;
        positionMs = windows.get(next).getDefaultPositionMs();
        positionRealtimeMs = SystemClock.elapsedRealtime();
        notifyListeners(l -> l.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION));
        if (changed) onWindowChanged();
    }

    private void fail(IOException cause) {
        generation++;
        prepared = false;
        setState(STATE_IDLE, ExoPlaybackException.createForSource(cause));
    }

    private void setState(int newState) {
        setState(newState, null);
    }

    /** Moves to {@code newState}; an error is reported first, as ExoPlayer does. */
    private void setState(int newState, ExoPlaybackException error) {
        if (newState == state && error == null) return;
        rebasePosition();
        state = newState;
        notifyListeners(l -> {
            if (error != null) l.onPlayerError(error);
        }, l -> l.onPlaybackStateChanged(newState));
        for (AnalyticsListener listener : new ArrayList<>(analyticsListeners)) {
            if (error != null) listener.onPlayerError(error);
            listener.onPlaybackStateChanged(newState);
        }
        reportVideoSize();
        scheduleTick();
    }

    /** Fixes the position reached, before what makes it advance changes. */
    private void rebasePosition() {
        if (positionMs != C.TIME_UNSET) positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
    }

    /** Delivers events, each to all listeners in turn; events raised meanwhile wait their turn, as in ExoPlayer. */
    @SafeVarargs
    private final void notifyListeners(Consumer<Player.EventListener>... events) {
        List<Player.EventListener> snapshot = new ArrayList<>(listeners);
        pendingNotifications.add(() -> {
            for (Consumer<Player.EventListener> event : events) {
                for (Player.EventListener listener : snapshot) event.accept(listener);
            }
        });
        if (notifying) return;
        notifying = true;
        try {
            while (!pendingNotifications.isEmpty()) pendingNotifications.poll().run();
        } finally {
            notifying = false;
        }
    }

    // Tracks.

    private void onWindowChanged() {
        BaseMediaSource window = windows.get(windowIndex);
        List<TrackGroup> all = new ArrayList<>();
        TrackGroupArray[] perRenderer = new TrackGroupArray[3];
        // Three renderers are fixed here (0 video, 2 text), rather than the ones the
        // RenderersFactory makes in ExoPlayer.
        for (int renderer = 0; renderer < 3; renderer++) {
            perRenderer[renderer] = new TrackGroupArray(window.getTrackGroups(renderer));
            all.addAll(window.getTrackGroups(renderer));
        }
        trackGroups = new TrackGroupArray(all);
        trackSelector.setCurrentMappedTrackInfo(new MappingTrackSelector.MappedTrackInfo(perRenderer));
        onTrackSelectionsInvalidated();
    }

    private void onTrackSelectionsInvalidated() {
        if (!prepared) return;
        videoFormat = selectedFormat(0);
        // Listeners get a newly made TrackSelectionArray, not the current selections as in
        // ExoPlayer; the choice is read from trackSelector.getSelection.
        notifyListeners(l -> l.onTracksChanged(trackGroups, new TrackSelectionArray()));
        reportVideoSize();
        updateCues();
    }

    private Format selectedFormat(int renderer) {
        int[] selection = trackSelector.getSelection(renderer);
        return selection == null ? null
                : trackSelector.getCurrentMappedTrackInfo().getTrackGroups(renderer).get(selection[0]).getFormat(selection[1]);
    }

    /** The cues of the selected text track at {@code positionMs}; null when no text track is selected. */
    protected List<Cue> getCues(long positionMs) {
        int[] selection = trackSelector.getSelection(2);
        if (!prepared || selection == null) return null;
        TrackGroup group = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2).get(selection[0]);
        return windows.get(windowIndex).getCues(group, positionMs);
    }

    private void updateCues() {
        List<Cue> cues = getCues(getCurrentPosition());
        if (cues == null) cues = Collections.emptyList();
        if (cues.equals(currentCues)) return;
        currentCues = cues;
        for (TextOutput output : new ArrayList<>(textOutputs)) output.onCues(currentCues);
    }

    private void reportVideoSize() {
        Format format = videoFormat;
        if (state != STATE_READY || surfaceHolder == null || format == null || format == reportedVideoFormat
                || format.width <= 0 || format.height <= 0) {
            return;
        }
        boolean firstFrame = reportedVideoFormat == null;
        reportedVideoFormat = format;
        for (VideoListener listener : new ArrayList<>(videoListeners)) {
            // Rotation 0 and pixel ratio 1 are fixed, and the first frame is claimed with the
            // first size report, since no frame is ever drawn.
            listener.onVideoSizeChanged(format.width, format.height, 0, 1f);
            if (firstFrame) listener.onRenderedFirstFrame();
        }
    }

    // Playback control.

    public void setPlayWhenReady(boolean playWhenReady) {
        // No listener is told of the change, unlike ExoPlayer.
        rebasePosition();
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    /**
     * The index is not checked: ExoPlayer throws IllegalSeekPositionException for one outside a
     * non-empty timeline, while here a prepared player throws IndexOutOfBoundsException from
     * clampPosition.
     */
    public void seekTo(int windowIndex, long positionMs) {
        boolean changed = windowIndex != this.windowIndex;
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        if (!prepared) return;
        this.positionMs = clampPosition(positionMs);
        positionRealtimeMs = SystemClock.elapsedRealtime();
        notifyListeners(l -> l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
        if (changed) onWindowChanged();
        if (state == STATE_READY || state == STATE_ENDED) startPreparing();
    }

    public void seekToDefaultPosition() {
        seekTo(getCurrentWindowIndex(), C.TIME_UNSET);
    }

    public void setRepeatMode(int repeatMode) {
        if (repeatMode == this.repeatMode) return;
        this.repeatMode = repeatMode;
        notifyListeners(l -> l.onRepeatModeChanged(repeatMode));
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        rebasePosition();
        this.playbackParameters = playbackParameters;
        notifyListeners(l -> l.onPlaybackParametersChanged(playbackParameters));
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setVolume(float volume) {
        // Kept as given and applied to nothing, as no audio plays here.
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /** No audio is played here, so there is no audio focus to handle. */
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
    }

    public void release() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        rebasePosition();
        state = STATE_IDLE;
        listeners.clear();
        metadataOutputs.clear();
        textOutputs.clear();
        analyticsListeners.clear();
        videoListeners.clear();
    }

    // State read back.

    public int getPlaybackState() {
        return state;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public int getCurrentPeriodIndex() {
        return windowIndex;
    }

    public long getCurrentPosition() {
        if (positionMs == C.TIME_UNSET) return 0;
        long position = positionMs;
        if (state == STATE_READY && playWhenReady) {
            position += (long) ((SystemClock.elapsedRealtime() - positionRealtimeMs) * playbackParameters.speed);
        }
        long durationMs = getDuration();
        return durationMs != C.TIME_UNSET && !windows.get(windowIndex).isLive() ? Math.min(position, durationMs) : position;
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public long getDuration() {
        return prepared ? windows.get(windowIndex).getDurationMs() : C.TIME_UNSET;
    }

    public long getBufferedPosition() {
        return prepared ? windows.get(windowIndex).getBufferedPositionMs(getCurrentPosition()) : getCurrentPosition();
    }

    public int getBufferedPercentage() {
        long durationMs = getDuration();
        if (durationMs == C.TIME_UNSET) return 0;
        return durationMs == 0 ? 100 : (int) Math.max(0, Math.min(100, getBufferedPosition() * 100 / durationMs));
    }

    public Format getVideoFormat() {
        return state == STATE_IDLE ? null : videoFormat;
    }

    // Outputs and listeners (null and repeated ones are ignored).

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        reportVideoSize();
    }

    /** This engine draws nothing; only a SurfaceHolder counts as a video output (see setVideoSurfaceHolder). */
    public void setVideoSurface(Surface surface) {
    }

    public void addListener(Player.EventListener listener) {
        addOnce(listeners, listener);
    }

    public void addMetadataOutput(MetadataOutput output) {
        addOnce(metadataOutputs, output);
    }

    public void addTextOutput(TextOutput output) {
        addOnce(textOutputs, output);
    }

    public void removeTextOutput(TextOutput output) {
        textOutputs.remove(output);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        addOnce(analyticsListeners, listener);
    }

    public void addVideoListener(VideoListener listener) {
        addOnce(videoListeners, listener);
    }

    private static <T> void addOnce(List<T> list, T item) {
        if (item != null && !list.contains(item)) list.add(item);
    }

    public static final class Builder {
        private MediaSourceFactory mediaSourceFactory;
        private TrackSelector trackSelector;

        /**
         * The context and renderers factory are ignored, and no defaults are made: without
         * setTrackSelector the constructor throws NullPointerException, and without
         * setMediaSourceFactory setMediaItem does, where ExoPlayer's Builder supplies both.
         */
        public Builder(Context context, RenderersFactory renderersFactory) {
        }

        public Builder setMediaSourceFactory(MediaSourceFactory mediaSourceFactory) {
            this.mediaSourceFactory = mediaSourceFactory;
            return this;
        }

        /**
         * The load control is ignored, unlike in ExoPlayer.
         */
        public Builder setLoadControl(LoadControl loadControl) {
            return this;
        }

        public Builder setTrackSelector(TrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        /**
         * The bandwidth meter is ignored, unlike in ExoPlayer.
         */
        public Builder setBandwidthMeter(BandwidthMeter bandwidthMeter) {
            return this;
        }

        public AmpBasePlayer build() {
            return new AmpBasePlayer(this);
        }
    }
}
