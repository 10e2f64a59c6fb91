// Stand-in for the IMA SDK's AdPodInfo: where an ad sits in its ad break (pod).
package com.google.ads.interactivemedia.v3.api;

public class AdPodInfo {

    private final int adPosition;
    private final int totalAds;
    private final int podIndex;
    private final double timeOffset;

    AdPodInfo(int adPosition, int totalAds, int podIndex, double timeOffset) {
        this.adPosition = adPosition;
        this.totalAds = totalAds;
        this.podIndex = podIndex;
        this.timeOffset = timeOffset;
    }

    /** 1-based position of the ad in its pod. */
    public int getAdPosition() {
        return adPosition;
    }

    public int getTotalAds() {
        return totalAds;
    }

    /** 0 for the preroll, 1..n for midrolls, -1 for the postroll. */
    public int getPodIndex() {
        return podIndex;
    }

    /** Content time of the pod in seconds (-1 for the postroll). */
    public double getTimeOffset() {
        return timeOffset;
    }

    /** The ad tags hold no maximum pod duration: -1, unknown. */
    public double getMaxDuration() {
        return -1;
    }

    @Override
    public String toString() {
        return "AdPodInfo[ad " + adPosition + " of " + totalAds + ", pod " + podIndex + " at " + timeOffset + "s]";
    }
}
