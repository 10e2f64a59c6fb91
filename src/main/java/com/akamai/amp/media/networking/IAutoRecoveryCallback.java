package com.akamai.amp.media.networking;

/**
 * Told when playback is prepared again after the connection came back.
 */
public interface IAutoRecoveryCallback {

    /**
     * Carries no data; the listener reads player state itself.
     */
    void onAutoRecoveryTriggered();
}
