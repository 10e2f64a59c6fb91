// Stand-in for ExoPlayer's TextInformationFrame: an ID3 text frame (T***, TXXX with its description).
package com.akamai.amp.exoplayer2.metadata.id3;

public final class TextInformationFrame extends Id3Frame {
    public final String description;
    public final String value;

    public TextInformationFrame(String id, String description, String value) {
        super(id);
        this.description = description;
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
