// Stand-in for ExoPlayer's TrackSelection: its Factory picks the track to play from a group's eligible tracks.
package com.akamai.amp.exoplayer2.trackselection;

import com.akamai.amp.exoplayer2.source.TrackGroup;

import java.util.List;

public interface TrackSelection {
    interface Factory {
        /** One of {@code eligible} (track indices of {@code group}, never empty). */
        int selectTrack(TrackGroup group, List<Integer> eligible);
    }
}
