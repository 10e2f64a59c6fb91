// Stand-in for ExoPlayer's MappingTrackSelector: the track groups mapped to each renderer (0 video, 1 audio, 2 text).
package com.akamai.amp.exoplayer2.trackselection;

import com.akamai.amp.exoplayer2.C;
import com.akamai.amp.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector extends TrackSelector {
    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Set by the player when the playing window's tracks are known (null when they are not). */
    public final void setCurrentMappedTrackInfo(MappedTrackInfo mappedTrackInfo) {
        currentMappedTrackInfo = mappedTrackInfo;
    }

    /** The {group, track} played on {@code renderer}, or null when it plays nothing. */
    public abstract int[] getSelection(int renderer);

    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private final TrackGroupArray[] rendererTrackGroups;

        public MappedTrackInfo(TrackGroupArray... rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }

        /** Nothing is decoded here, so tracks present count as playable. */
        public int getTypeSupport(int trackType) {
            // Any type but video or audio maps to renderer 2 here, unlike ExoPlayer, which checks
            // each renderer of that type.
            int renderer = trackType == C.TRACK_TYPE_VIDEO ? 0 : trackType == C.TRACK_TYPE_AUDIO ? 1 : 2;
            return rendererTrackGroups[renderer].length == 0 ? RENDERER_SUPPORT_NO_TRACKS : RENDERER_SUPPORT_PLAYABLE_TRACKS;
        }
    }
}
