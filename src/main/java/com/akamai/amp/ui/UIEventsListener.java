package com.akamai.amp.ui;

/**
 * Receives the UI events sent by {@link UIController}
 */
public interface UIEventsListener {
    /**
     * Takes no position; a listener that needs one reads it from the player.
     */
    void onScrubbingEnded();
}
