package com.akamai.amp.ads;

/**
 * Translates between the stream timeline and the content timeline (e.g. streams with stitched ads).
 */
public interface AlternativeTimelineListener {

    int getContentPosition(int streamPosition);

    /**
     * The reverse of getContentPosition. TimelineData calls both only while the content timeline
     * is on.
     */
    int getStreamPosition(int contentPosition);

    int getContentDuration(int streamDuration);
}
