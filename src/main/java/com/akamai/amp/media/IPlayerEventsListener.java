package com.akamai.amp.media;

/**
 * Receives the events a {@link VideoPlayerView} fires; {@link PlayerEvents#toString(int)} names each id.
 */
public interface IPlayerEventsListener {

    /** The main content and all its postrolls have finished. */
    int PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED = 28;

    /**
     * @param eventType the event id
     * @return true if the event was handled
     */
    boolean onPlayerEvent(int eventType);

    boolean onPlayerExtendedEvent(int eventType, int data1, int data2);
}
