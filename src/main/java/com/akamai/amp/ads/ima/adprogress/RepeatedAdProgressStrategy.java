package com.akamai.amp.ads.ima.adprogress;

/**
 * What {@link AdProgressChecker} does when the ad progress repeats too often.
 */
public enum RepeatedAdProgressStrategy {
    DO_NOTHING,
    SIGNAL_ERROR,
    DO_NOT_SIGNAL_ERROR,
    PAUSE_AND_RESUME_AD
}
