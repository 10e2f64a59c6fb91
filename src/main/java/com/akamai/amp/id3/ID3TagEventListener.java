package com.akamai.amp.id3;

/**
 * Told of each ID3 tag met during playback.
 */
public interface ID3TagEventListener {

    boolean onFoundID3TagData(ID3TagData id3TagData);
}
