/*
 * Holds the beacon URL and the custom dimensions for media analytics.
 */
package com.akamai.amp.config.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaAnalyticsData {

    /**
     * The getter hands out this map itself, so callers fill in dimensions through it and read them
     * back in the order they were added.
     */
    private final Map<String, String> mediaAnalyticsDimensions = new LinkedHashMap<>();
    private String mediaAnalyticsBeacon;

    public Map<String, String> getMediaAnalyticsDimensions() {
        return mediaAnalyticsDimensions;
    }

    public String getMediaAnalyticsBeacon() {
        return mediaAnalyticsBeacon;
    }

    public void setMediaAnalyticsBeacon(String mediaAnalyticsBeacon) {
        this.mediaAnalyticsBeacon = mediaAnalyticsBeacon;
    }
}
