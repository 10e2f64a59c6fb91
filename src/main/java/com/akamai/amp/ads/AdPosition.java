package com.akamai.amp.ads;

/**
 * Position of an ad relative to the content.
 */
public enum AdPosition {
    PREROLL,
    MIDROLL,
    POSTROLL;

    /**
     * Each check is true for exactly one constant.
     */
    public boolean isPreroll() {
        return this == PREROLL;
    }

    public boolean isMidroll() {
        return this == MIDROLL;
    }

    public boolean isPostroll() {
        return this == POSTROLL;
    }
}
