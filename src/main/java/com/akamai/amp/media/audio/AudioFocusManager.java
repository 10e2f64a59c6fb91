/*
 * Keeps the state of one audio focus request on the music stream: the listener passed to
 * requestAudioFocus and whether the system granted it. abandonAudioFocus releases focus with that
 * same listener and then clears both.
 */
package com.akamai.amp.media.audio;

import android.content.Context;
import android.media.AudioManager;

import com.akamai.amp.utils.LogManager;

/**
 * Requests and abandons the music stream's audio focus for a player.
 */
public class AudioFocusManager {

    private static final String TAG = "AudioFocusManager";

    private final AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;
    private boolean audioFocusGranted = false;

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isAudioFocusRequested() {
        // True after any request, granted or not, until abandonAudioFocus runs.
        return focusChangeListener != null;
    }

    public boolean isAudioFocusGranted() {
        return audioFocusGranted;
    }

    public void requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        // Stored before asking, so a denied request can still be abandoned with the same listener;
        // a second request replaces the first listener.
        focusChangeListener = listener;
        int result = audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        audioFocusGranted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        LogManager.log(TAG, "requestAudioFocus granted: " + audioFocusGranted);
    }

    public void abandonAudioFocus() {
        if (focusChangeListener == null) {
            return;
        }
        audioManager.abandonAudioFocus(focusChangeListener);
        focusChangeListener = null;
        audioFocusGranted = false;
        LogManager.log(TAG, "abandonAudioFocus");
    }
}
