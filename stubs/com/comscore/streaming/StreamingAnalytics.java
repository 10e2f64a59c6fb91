// Stand-in for comScore's com.comscore.streaming.StreamingAnalytics (native SDK): records each call in order, sends nothing.
package com.comscore.streaming;

import com.comscore.CallLog;

public class StreamingAnalytics {

    /**
     * Every method here only records its call in CallLog, while the real StreamingAnalytics
     * measures playback and sends events to comScore.
     */
    public StreamingAnalytics() {
        CallLog.record("new StreamingAnalytics()");
    }

    public void setMediaPlayerName(String name) {
        CallLog.record("StreamingAnalytics.setMediaPlayerName(" + name + ")");
    }

    public void setMediaPlayerVersion(String version) {
        CallLog.record("StreamingAnalytics.setMediaPlayerVersion(" + version + ")");
    }

    public void createPlaybackSession() {
        CallLog.record("StreamingAnalytics.createPlaybackSession()");
    }

    public void setMetadata(AssetMetadata metadata) {
        CallLog.record("StreamingAnalytics.setMetadata(" + metadata + ")");
    }

    public void setDvrWindowLength(long windowMillis) {
        CallLog.record("StreamingAnalytics.setDvrWindowLength(" + windowMillis + ")");
    }

    public void startFromPosition(long positionMillis) {
        CallLog.record("StreamingAnalytics.startFromPosition(" + positionMillis + ")");
    }

    public void notifyPlay() {
        CallLog.record("StreamingAnalytics.notifyPlay()");
    }

    public void notifyPause() {
        CallLog.record("StreamingAnalytics.notifyPause()");
    }

    public void notifyEnd() {
        CallLog.record("StreamingAnalytics.notifyEnd()");
    }

    public void notifyBufferStart() {
        CallLog.record("StreamingAnalytics.notifyBufferStart()");
    }

    public void notifyBufferStop() {
        CallLog.record("StreamingAnalytics.notifyBufferStop()");
    }

    public void notifySeekStart() {
        CallLog.record("StreamingAnalytics.notifySeekStart()");
    }
}
