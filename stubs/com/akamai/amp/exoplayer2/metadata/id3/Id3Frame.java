// Stand-in for ExoPlayer's Id3Frame, with Akamai's getValue(): one frame of an ID3 tag.
package com.akamai.amp.exoplayer2.metadata.id3;

import com.akamai.amp.exoplayer2.metadata.Metadata;

public abstract class Id3Frame implements Metadata.Entry {
    public final String id;

    protected Id3Frame(String id) {
        this.id = id;
    }

    public abstract String getValue();
}
