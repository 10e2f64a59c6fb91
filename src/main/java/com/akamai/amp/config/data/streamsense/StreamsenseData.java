package com.akamai.amp.config.data.streamsense;

import com.akamai.amp.analytics.AnalyticsTrackerData;

import java.util.Map;

public class StreamsenseData extends AnalyticsTrackerData {

    private StreamsenseAppData appData;
    private Map<String, String> persistentLabels;

    public void setAppData(StreamsenseAppData appData) {
        this.appData = appData;
    }

    public StreamsenseAppData getStreamsenseData() {
        return appData;
    }

    public Map<String, String> getPersistentLabels() {
        return persistentLabels;
    }

    public void setPersistentLabels(Map<String, String> persistentLabels) {
        this.persistentLabels = persistentLabels;
    }
}
