package com.akamai.amp.media.networking;

/**
 * Told by {@link NetworkSwitchingBroadcastReceiver} when the device's connectivity changes.
 */
public interface IConnectionSwitchCallback {

    void onConnect();

    /**
     * VideoPlayerContainer only logs here and waits for onConnect to prepare playback again.
     */
    void onDisconnect();
}
