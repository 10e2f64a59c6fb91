// Stand-in for ExoPlayer's TrackGroup: the formats of tracks that carry the same content (e.g. the bitrates of a video).
package com.akamai.amp.exoplayer2.source;

import com.akamai.amp.exoplayer2.Format;

import java.util.Arrays;

public final class TrackGroup {
    public final int length;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        // Empty is accepted here; ExoPlayer rejects it.
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackGroup && Arrays.equals(formats, ((TrackGroup) o).formats);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(formats);
    }
}
