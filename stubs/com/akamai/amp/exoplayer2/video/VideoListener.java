// Stand-in for ExoPlayer's VideoListener: told the video size and of the first rendered frame.
package com.akamai.amp.exoplayer2.video;

public interface VideoListener {
    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onRenderedFirstFrame() {
    }
}
