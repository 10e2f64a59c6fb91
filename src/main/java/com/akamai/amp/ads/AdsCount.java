/*
 * Records once, at construction, whether the given ads info marks prerolls and postrolls, so later
 * checks need no ads info.
 */
package com.akamai.amp.ads;

/**
 * Tells which ad breaks the loaded ads belong to.
 */
public class AdsCount {

    private final boolean hasPrerolls;

    private final boolean hasPostrolls;

    /**
     * A null adsInfo gives false for both flags.
     */
    public AdsCount(AdsInfo adsInfo) {
        hasPrerolls = adsInfo != null && adsInfo.isPreroll();
        hasPostrolls = adsInfo != null && adsInfo.isPostroll();
    }

    public boolean hasPrerolls() {
        return hasPrerolls;
    }

    public boolean hasPostrolls() {
        return hasPostrolls;
    }

    @Override
    public String toString() {
        return "AdsCount prerolls: " + hasPrerolls + ", postrolls: " + hasPostrolls;
    }
}
