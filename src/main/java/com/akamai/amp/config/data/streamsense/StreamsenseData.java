/*
 * Tracker data holding the app data and a map of persistent labels, both null until set.
 */
package com.akamai.amp.config.data.streamsense;

import com.akamai.amp.analytics.AnalyticsTrackerData;
import com.akamai.amp.media.VideoPlayerView;

import java.util.Map;

public class StreamsenseData extends AnalyticsTrackerData {

    private StreamsenseAppData appData;
    private Map<String, String> persistentLabels;

    public StreamsenseData() {
    }

    /** Data for the tracker of this player's playback (ComscoreStreamsense.create attaches the player). */
    public StreamsenseData(VideoPlayerView videoPlayerView) {
    }

    public void setAppData(StreamsenseAppData appData) {
        this.appData = appData;
    }

    /**
     * Returns what setAppData stored, or null before that call.
     */
    public StreamsenseAppData getStreamsenseData() {
        return appData;
    }

    public Map<String, String> getPersistentLabels() {
        return persistentLabels;
    }

    /**
     * The map is stored as given, not copied, so the caller's later changes show through.
     */
    public void setPersistentLabels(Map<String, String> persistentLabels) {
        this.persistentLabels = persistentLabels;
    }
}
