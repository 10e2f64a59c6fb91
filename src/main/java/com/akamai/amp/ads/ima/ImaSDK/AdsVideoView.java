/*
 * Plays one ad file per setVideoPath call, each time on a fresh MediaPlayer. A play() that comes
 * before preparation is saved and then carried out by the prepared listener. The first start of
 * each file is reported as onPlay and later starts as onResume. The surface callbacks and
 * setVideoPath each attach the player to the display, whichever runs once both exist. mMediaPlayer
 * and mPrepared are volatile and are copied to locals before use.
 */
package com.akamai.amp.ads.ima.ImaSDK;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.akamai.amp.utils.LogManager;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A VideoView-like surface playing one ad media file with a MediaPlayer. It relays the player state
 * (loaded, play, pause, resume, ended, error), the ad progress and the content completion to the
 * IMA callbacks, and prepared/completion/error to its {@link TrackingVideoCallback}.
 */
public class AdsVideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "AdsVideoView";

    public interface TrackingVideoCallback {
        void onComplete();

        void onVideoPrepared();

        void onVideoError();
    }

    /**
     * Passed as is to every IMA callback; null until a caller assigns it.
     */
    public AdMediaInfo adMediaInfo;
    /**
     * Copy-on-write, so a callback may add or remove callbacks during a loop over them without
     * ConcurrentModificationException; each loop sees the list as it was when the loop began.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Only one can be set; setmCompleteCallback replaces it, and null turns these reports off.
     */
    private TrackingVideoCallback mCompleteCallback;
    private SurfaceHolder mSurfaceHolder;
    private volatile MediaPlayer mMediaPlayer;
    /**
     * Set by the prepared listener and cleared by stopPlayback.
     */
    private volatile boolean mPrepared;
    /**
     * mPlayRequested holds a play() made before preparation; mPlayReported tells play() whether
     * the next start is reported as onPlay or onResume.
     */
    private boolean mPlayRequested;
    private boolean mPlayReported;

    public AdsVideoView(Context context) {
        super(context);
        // Registers for surface events so a player can be given the display once the surface
        // exists.
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        // Releases any previous player and resets all flags, so the new file starts unprepared and
        // its first start is reported as onPlay.
        stopPlayback();
        final MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            mPrepared = true;
            for (VideoAdPlayer.VideoAdPlayerCallback callback : mCallbacks) {
                callback.onLoaded(adMediaInfo);
            }
            if (mCompleteCallback != null) {
                mCompleteCallback.onVideoPrepared();
            }
            // Carries out a play() that arrived while preparing, e.g. setVideoPath immediately
            // followed by play().
            if (mPlayRequested) {
                play();
            }
        });
        player.setOnCompletionListener(mp -> {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : mCallbacks) {
                callback.onEnded(adMediaInfo);
            }
            if (mCompleteCallback != null) {
                mCompleteCallback.onComplete();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            LogManager.error(TAG, "MediaPlayer error " + what + "/" + extra);
            onError();
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener, and no onEnded follows the onError.
            return true;
        });
        try {
            // With no surface yet, surfaceCreated attaches the display later.
            if (mSurfaceHolder != null) {
                player.setDisplay(mSurfaceHolder);
            }
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogManager.error(TAG, "setVideoPath " + path + ": " + e);
            onError();
        }
    }

    public void play() {
        MediaPlayer player = mMediaPlayer;
        if (player == null) {
            return;
        }
        // Starting is not allowed while preparing, so the request is saved for the prepared
        // listener.
        if (!mPrepared) {
            mPlayRequested = true;
            return;
        }
        mPlayRequested = false;
        // Nothing is started or reported when already playing, so repeated play() calls give one
        // onPlay.
        if (player.isPlaying()) {
            return;
        }
        player.start();
        for (VideoAdPlayer.VideoAdPlayerCallback callback : mCallbacks) {
            // Play, pause, play on one file gives onPlay, onPause, onResume.
            if (mPlayReported) {
                callback.onResume(adMediaInfo);
            } else {
                callback.onPlay(adMediaInfo);
            }
        }
        mPlayReported = true;
    }

    public void pause() {
        // Also cancels a play() still waiting for preparation.
        mPlayRequested = false;
        // Only a playing player is paused and reported, so pause() while paused sends no second
        // onPause.
        if (!isPlaying()) {
            return;
        }
        mMediaPlayer.pause();
        for (VideoAdPlayer.VideoAdPlayerCallback callback : mCallbacks) {
            callback.onPause(adMediaInfo);
        }
    }

    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public boolean isPlaying() {
        MediaPlayer player = mMediaPlayer;
        return mPrepared && player != null && player.isPlaying();
    }

    public void stopPlayback() {
        MediaPlayer player = mMediaPlayer;
        // Other readers copy the field first, so clearing it before release stops them from
        // reaching this player afterwards.
        mMediaPlayer = null;
        mPrepared = false;
        mPlayRequested = false;
        mPlayReported = false;
        if (player != null) {
            player.release();
        }
    }

    public void seekTo(int msec) {
        // Ignored before preparation and for negative positions.
        if (mPrepared && msec >= 0) {
            mMediaPlayer.seekTo(msec);
        }
    }

    /** Duration in ms, -1 while no media is prepared. */
    public int getDuration() {
        MediaPlayer player = mMediaPlayer;
        try {
            // An IllegalStateException from a player that can't answer in its current state reads
            // as -1, the same as unprepared.
            return mPrepared && player != null ? player.getDuration() : -1;
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    /** Position in ms; read from the progress timer's thread too. */
    public int getCurrentPosition() {
        MediaPlayer player = mMediaPlayer;
        try {
            // An IllegalStateException reads as 0, the same as unprepared.
            return mPrepared && player != null ? player.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getVideoWidth() {
        MediaPlayer player = mMediaPlayer;
        // Width and height both stay 0 until prepared.
        return mPrepared && player != null ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        MediaPlayer player = mMediaPlayer;
        return mPrepared && player != null ? player.getVideoHeight() : 0;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        mCallbacks.remove(callback);
    }

    public void setmCompleteCallback(TrackingVideoCallback completeCallback) {
        mCompleteCallback = completeCallback;
    }

    public void onAdProgressChanged(VideoProgressUpdate videoProgressUpdate) {
        for (VideoAdPlayer.VideoAdPlayerCallback callback : mCallbacks) {
            callback.onAdProgress(adMediaInfo, videoProgressUpdate);
        }
    }

    /** Tells the ads SDK the content has ended (postrolls may follow). */
    public void onContentComplete() {
        for (VideoAdPlayer.VideoAdPlayerCallback callback : mCallbacks) {
            callback.onContentComplete();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a player created later in setVideoPath gets this surface.
        mSurfaceHolder = holder;
        MediaPlayer player = mMediaPlayer;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is detached as the surface goes away; a later surfaceCreated attaches it
        // again.
        mSurfaceHolder = null;
        MediaPlayer player = mMediaPlayer;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    private void onError() {
        for (VideoAdPlayer.VideoAdPlayerCallback callback : mCallbacks) {
            callback.onError(adMediaInfo);
        }
        if (mCompleteCallback != null) {
            mCompleteCallback.onVideoError();
        }
    }
}
