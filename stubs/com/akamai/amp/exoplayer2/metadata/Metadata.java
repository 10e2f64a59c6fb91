// Stand-in for ExoPlayer's Metadata: the entries (e.g. ID3 frames) of one metadata sample.
package com.akamai.amp.exoplayer2.metadata;

import java.util.List;

public final class Metadata {
    public interface Entry {
    }

    private final Entry[] entries;

    public Metadata(List<? extends Entry> entries) {
        this.entries = entries.toArray(new Entry[0]);
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }
}
