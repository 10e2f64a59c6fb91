// Stand-in for the IMA SDK's Ad: one linear ad read from a VAST document.
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

public class Ad {

    private final String adId;
    private final String title;
    private final String description;
    private final double duration;
    // media files of the ad: {url, mime type} pairs in document order
    final List<String[]> mediaFiles;
    AdPodInfo adPodInfo;
    String mediaUrl;
    String contentType;

    Ad(String adId, String title, String description, double duration, List<String[]> mediaFiles) {
        this.adId = adId;
        this.title = title;
        this.description = description;
        this.duration = duration;
        this.mediaFiles = mediaFiles;
    }

    public String getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The MIME type of the media file chosen for playback. */
    public String getContentType() {
        return contentType;
    }

    /** VAST documents read here carry no survey. */
    public String getSurveyUrl() {
        return null;
    }

    /** Duration in seconds. */
    public double getDuration() {
        return duration;
    }

    public AdPodInfo getAdPodInfo() {
        return adPodInfo;
    }

    @Override
    public String toString() {
        return "Ad[" + adId + " '" + title + "' " + duration + "s " + adPodInfo + "]";
    }
}
