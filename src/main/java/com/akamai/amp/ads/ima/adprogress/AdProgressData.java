/*
 * An immutable progress sample holding the ad id, current time and duration. Equality is by value
 * over all three fields, so AdProgressChecker can tell whether two samples in a row are the same.
 */
package com.akamai.amp.ads.ima.adprogress;

import java.util.Objects;

public class AdProgressData {
    private final String adId;
    private final double currentTime;
    private final double duration;

    public AdProgressData(String adId, double currentTime, double duration) {
        this.adId = adId;
        this.currentTime = currentTime;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "AdProgressData{" +
                "adId='" + adId + '\'' +
                ", currentTime=" + currentTime +
                ", duration=" + duration +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        AdProgressData that = (AdProgressData) o;
        // Double.compare is exact: NaN equals NaN, 0.0 differs from -0.0, and any tiny change in
        // time makes the samples unequal, which counts as progress.
        return Double.compare(that.currentTime, currentTime) == 0 &&
                Double.compare(that.duration, duration) == 0 &&
                Objects.equals(adId, that.adId);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal samples give equal hash
        // codes.
        return Objects.hash(adId, currentTime, duration);
    }

    public String getAdId() {
        return adId;
    }

    public double getCurrentTime() {
        return currentTime;
    }

    public double getDuration() {
        return duration;
    }
}
