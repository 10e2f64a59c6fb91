// Stand-in for ExoPlayer's AdaptiveTrackSelection: with no bandwidth measured here, it plays the highest eligible bitrate.
package com.akamai.amp.exoplayer2.trackselection;

import com.akamai.amp.exoplayer2.source.TrackGroup;

import java.util.List;

public final class AdaptiveTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        @Override
        public int selectTrack(TrackGroup group, List<Integer> eligible) {
            int best = eligible.get(0);
            for (int track : eligible) {
                if (group.getFormat(track).bitrate > group.getFormat(best).bitrate) best = track;
            }
            return best;
        }
    }

    private AdaptiveTrackSelection() {
    }
}
