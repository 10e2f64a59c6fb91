package com.akamai.amp.id3tags;

/**
 * Told of each ID3 tag AmpID3TagsManager finds.
 */
@Deprecated
public interface ID3TagEventListener {

    boolean onFoundID3TagData(ID3TagData id3TagData);
}
