package com.akamai.amp.id3;

import com.akamai.amp.exoplayer2.metadata.Metadata;

/**
 * An ID3 tag met during playback: its text and the stream position (ms) it was met at.
 */
public class ID3TagData {

    private final String text;
    private final long startTime;

    /**
     * metadata is accepted but not stored. Only the text and the start time are kept.
     */
    public ID3TagData(String text, long startTime, Metadata metadata) {
        this.text = text;
        this.startTime = startTime;
    }

    public String getText() {
        return text;
    }

    public long getStartTime() {
        return startTime;
    }
}
