package com.akamai.amp.tracker;

/**
 * The player events AMPTracker reports; the value goes into the beacon's "event" parameter.
 */
public enum AkamaiEvent {
    CREATE("create"),
    READY("ready");

    private final String value;

    AkamaiEvent(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Gives the beacon value, e.g. READY becomes "ready".
        return value;
    }
}
