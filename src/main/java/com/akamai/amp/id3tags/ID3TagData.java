/*
 * Immutable ID3 tag record holding the text, the start time in ms and the URL of the segment it
 * came from, all fixed at construction.
 */
package com.akamai.amp.id3tags;

import com.akamai.amp.exoplayer2.metadata.Metadata;

/**
 * An ID3 tag: its text, its start time (ms) and the segment it came from.
 */
@Deprecated
public class ID3TagData {

    private final String text;
    private final long startTime;
    private final String segmentUrl;

    public ID3TagData(String text, long startTime, String segmentUrl, byte[] data) {
        this.text = text;
        this.startTime = startTime;
        this.segmentUrl = segmentUrl;
    }

    /**
     * Also takes a Metadata, and otherwise builds the same record as the four-argument
     * constructor.
     */
    public ID3TagData(String text, long startTime, String segmentUrl, byte[] data, Metadata metadata) {
        this(text, startTime, segmentUrl, data);
    }

    public String getText() {
        return text;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSegmentUrl() {
        return segmentUrl;
    }
}
