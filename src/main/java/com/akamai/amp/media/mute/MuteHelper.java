/*
 * Keeps one process-wide mute flag and a static listener set, and sends mute, unmute and volume
 * requests to an IMuteable or an ExoPlayer. The mute and unmute paths set the flag before
 * notifying listeners, so a listener that calls isMuted sees the new state. setMuteState and
 * setCurrentMuteState apply the flag to a target without notifying listeners. All state is static,
 * so every caller in the process shares the same flag and the same listeners.
 */
package com.akamai.amp.media.mute;

import com.akamai.amp.exoplayer2.SimpleExoPlayer;
import com.akamai.amp.media.Listeners;
import com.akamai.amp.utils.LogManager;

/**
 * Class for muting and unmuting the player using this controlled way.
 * <p/>
 * All the muting calls throughout the code base should goes through this class.
 */
public class MuteHelper {
    private static final String TAG = MuteHelper.class.getSimpleName();

    public static final float MAX_VOLUME = 1.0f;
    public static final float MIN_VOLUME = 0.0f;

    /**
     * Starts false, so the helper reports unmuted until a mute call or setMuteState changes it.
     */
    private static boolean isMuted;

    private static final Listeners<MuteListener> listeners = new Listeners<MuteListener>();
    public static float DUCK_VOLUME = 0.1f;

    public static boolean isMuted() {
        return isMuted;
    }

    public static boolean isUnmuted() {
        return !isMuted;
    }

    public static void mute() {
        isMuted = true;
        // A null registration is dropped before the loop, and the loop also skips nulls, so a null
        // passed to addListener never receives a callback.
        listeners.remove(null);
        for (MuteListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onMuted();
        }
    }

    public static void unmute() {
        isMuted = false;
        listeners.remove(null);
        for (MuteListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onUnmuted();
        }
    }

    /**
     * The global flag and the listeners are updated even when the target is null; only the call on
     * the target itself is skipped.
     */
    public static void mute(IMuteable muted) {
        mute();

        if (muted == null) {
            return;
        }

        LogManager.log(TAG, "mute() to " + getClassName(muted));
        muted.mute();
    }

    public static void unmute(IMuteable muted) {
        unmute();

        if (muted == null) {
            return;
        }

        LogManager.log(TAG, "unmute() to " + getClassName(muted));
        muted.unmute();
    }

    public static void setVolume(IMuteable muted, float volume) {
        if (muted == null) {
            return;
        }

        LogManager.log(TAG, "unmute() to " + getClassName(muted));
        muted.setVolume(volume);
        // Listeners hear the new volume only when a target was given, because a null target
        // returns before this point.
        listeners.remove(null);
        for (MuteListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onVolumeChanged(volume);
        }
    }

    public static void setCurrentMuteState(IMuteable muted) {
        if (muted == null) {
            return;
        }

        if (isMuted) {
            muted.mute();
        }
        else {
            muted.unmute();
        }
    }

    /**
     * Overwrites the shared flag without telling listeners, then pushes it to the target through
     * setCurrentMuteState.
     */
    public static void setMuteState(IMuteable muted, boolean isMuted) {
        MuteHelper.isMuted = isMuted;
        setCurrentMuteState(muted);
    }

    /**
     * Listeners are notified first, then the player volume goes to 0; a null player skips only the
     * volume step.
     */
    public static void mute(SimpleExoPlayer player) {
        mute();
        trySetVolume(player, MIN_VOLUME);
    }

    public static void unmute(SimpleExoPlayer player) {
        unmute();
        trySetVolume(player, MAX_VOLUME);
    }

    public static void trySetVolume(SimpleExoPlayer player, float volume) {
        if (player == null)
            return;

        player.setVolume(volume);
    }

    private static String getClassName(IMuteable muted) {
        if (muted == null) {
            return "-NULL IMuteable-";
        }

        // getCanonicalName can return null for anonymous or local classes, and the log then shows
        // "null".
        return muted.getClass().getCanonicalName();
    }

    public static void logCurrentMuteState() {
        LogManager.log(TAG, "MuteHelper.isMuted() " + isMuted());
    }

    public static void addListener(MuteListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(MuteListener listener) {
        listeners.remove(listener);
    }
}
