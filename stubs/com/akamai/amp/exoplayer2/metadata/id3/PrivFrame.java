// Stand-in for ExoPlayer's PrivFrame: an ID3 PRIV frame (owner and private bytes, e.g. the HLS timestamp).
package com.akamai.amp.exoplayer2.metadata.id3;

public final class PrivFrame extends Id3Frame {
    public final String owner;
    public final byte[] privateData;

    public PrivFrame(String owner, byte[] privateData) {
        super("PRIV");
        this.owner = owner;
        this.privateData = privateData;
    }

    @Override
    public String getValue() {
        return owner;
    }
}
