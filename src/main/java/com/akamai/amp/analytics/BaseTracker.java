package com.akamai.amp.analytics;

/**
 * What every analytics tracker reports to its users.
 */
public interface BaseTracker {
    /**
     * @return playhead position in seconds, or -1 when unknown
     */
    long getPlayheadPosition();
}
