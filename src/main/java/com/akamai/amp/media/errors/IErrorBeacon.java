package com.akamai.amp.media.errors;

/**
 * Told when playback fails (event 4) and when chunks load again afterwards (event 20).
 */
public interface IErrorBeacon {

    void onErrorTriggered();

    /**
     * Pairs with onErrorTriggered and marks the end of a failure.
     */
    void onPlaybackBackNormal();
}
