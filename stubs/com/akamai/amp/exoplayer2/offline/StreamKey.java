// Stand-in for ExoPlayer's StreamKey: one stream of a downloaded adaptive manifest.
package com.akamai.amp.exoplayer2.offline;

public final class StreamKey {
    public final int groupIndex;
    public final int trackIndex;

    public StreamKey(int groupIndex, int trackIndex) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }
}
