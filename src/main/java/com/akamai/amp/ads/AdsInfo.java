package com.akamai.amp.ads;

import com.akamai.amp.utils.LogManager;

/**
 * Base holder for one ad's metadata. Fields start as placeholders ("-UNKNOWN-", 0, 1, PREROLL)
 * until a subclass fills them, so a fresh instance counts as the first and last ad of a one-ad
 * preroll break.
 */
public abstract class AdsInfo {

    private static final String TAG = AdsInfo.class.getSimpleName();

    private static final String UNKNOWN_STRING = "-UNKNOWN-";

    public String adId = UNKNOWN_STRING;

    public String name = UNKNOWN_STRING;

    public int lengthInSeconds = 0;

    public double positionInStream = 1;

    public int adBreakTotal = 1;  // number of ads in the current ad break

    /**
     * One-based: isFirstInAdBreak tests for 1 and isLastInAdBreak tests for adBreakTotal.
     */
    public int positionInAdBreak = 1;

    public AdPosition adPosition = AdPosition.PREROLL;

    public double adPodMaxDuration = -1;

    @Override
    public String toString() {
        return getString(adId) + " " + getClass().getSimpleName() + " " + getString(lengthInSeconds) + "seconds, "
                + getString(adPosition) + getString(positionInAdBreak) + "/ " + getString(adBreakTotal);
    }

    /**
     * @return true if ad is in preroll position, false otherwise.
     */
    public boolean isPreroll() {
        boolean isPreroll = adPosition.isPreroll();

        LogManager.log(TAG, "isPreroll " + isPreroll);

        return isPreroll;
    }

    /**
     * @return true if ad is in midroll position, false otherwise.
     */
    public boolean isMidroll() {
        boolean isMidroll = adPosition.isMidroll();

        LogManager.log(TAG, "isMidroll " + isMidroll);

        return isMidroll;
    }

    /**
     * @return true if ad is in postroll position, false otherwise.
     */
    public boolean isPostroll() {
        boolean isPostroll = adPosition.isPostroll();

        LogManager.log(TAG, "isPostroll " + isPostroll);

        return isPostroll;
    }

    /**
     * @return "true" if it's the first ad in current ad break.
     */
    public boolean isFirstInAdBreak() {
        boolean flag = (1 == positionInAdBreak);

        LogManager.log(TAG, "isFirstInAdBreak " + flag);

        return flag;
    }

    /**
     * @return "true" if it's the last ad in current ad break.
     */
    public boolean isLastInAdBreak() {
        // This is an exact match, so a position above adBreakTotal is never treated as last.
        boolean flag = (adBreakTotal == positionInAdBreak);

        LogManager.log(TAG, "isLastInAdBreak " + flag);

        return flag;
    }

    /**
     * @return "true" if this is the last ad in the postroll ad break, otherwise "false".
     */
    public boolean isLastPostroll() {
        // Short-circuits, so isLastInAdBreak is neither evaluated nor logged unless the ad is a
        // postroll.
        boolean flag = isPostroll() && isLastInAdBreak();

        LogManager.log(TAG, "isLastPostroll " + flag);

        return flag;
    }

    public String getPosition() {
        return adPosition.toString();
    }

    private String getString(Object object) {
        // Non-null values get a trailing space, so the toString pieces come out separated. For
        // example, position 2 and total 3 give "2 / 3 ". The int fields are boxed and never null.
        return (null == object) ? "" : object.toString() + " ";
    }
}
