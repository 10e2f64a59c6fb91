// Stand-in for ExoPlayer's MediaSource (with Akamai's isLive()): the media the player plays.
package com.akamai.amp.exoplayer2.source;

import android.os.Handler;

public interface MediaSource {
    void addEventListener(Handler handler, MediaSourceEventListener eventListener);

    /** True when the source turned out to be live once its manifest was read; false before that. */
    boolean isLive();

    final class MediaPeriodId {
        private MediaPeriodId() {
        }
    }
}
