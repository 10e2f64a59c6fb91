// Stand-in for ExoPlayer's TrackSelectionArray: the selections reported with onTracksChanged (not itemised here).
package com.akamai.amp.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
