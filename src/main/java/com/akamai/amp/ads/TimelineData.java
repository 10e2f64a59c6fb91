package com.akamai.amp.ads;

/**
 * Holds the timeline listener of the player; positions stay as they are unless the content timeline is used.
 */
public class TimelineData {

    private AlternativeTimelineListener timelineListener;

    /**
     * False by default, so positions pass through unchanged until it is turned on.
     */
    private boolean useContentData;

    public void setTimelineListener(AlternativeTimelineListener listener) {
        timelineListener = listener;
    }

    public void setUseContentData(boolean useContentData) {
        this.useContentData = useContentData;
    }

    /**
     * Converts only while the content timeline is on and a listener is set. Turning either off
     * gives stream positions back unchanged.
     */
    public int getTimelinePosition(int streamPosition) {
        if (useContentData && timelineListener != null) {
            return timelineListener.getContentPosition(streamPosition);
        }
        return streamPosition;
    }

    public int getStreamPosition(int timelinePosition) {
        if (useContentData && timelineListener != null) {
            return timelineListener.getStreamPosition(timelinePosition);
        }
        return timelinePosition;
    }
}
