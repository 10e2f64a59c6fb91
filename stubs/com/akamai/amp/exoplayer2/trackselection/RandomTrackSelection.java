// Stand-in for ExoPlayer's RandomTrackSelection: plays a random eligible track.
package com.akamai.amp.exoplayer2.trackselection;

import com.akamai.amp.exoplayer2.source.TrackGroup;

import java.util.List;
import java.util.Random;

/**
 * Each selectTrack call draws uniformly from the eligible tracks.
 */
public final class RandomTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        private final Random random = new Random();

        @Override
        public int selectTrack(TrackGroup group, List<Integer> eligible) {
            return eligible.get(random.nextInt(eligible.size()));
        }
    }

    private RandomTrackSelection() {
    }
}
