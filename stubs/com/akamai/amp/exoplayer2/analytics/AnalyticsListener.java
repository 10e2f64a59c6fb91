// Stand-in for ExoPlayer's AnalyticsListener: told of each playback state change and error.
package com.akamai.amp.exoplayer2.analytics;

import com.akamai.amp.exoplayer2.ExoPlaybackException;

public interface AnalyticsListener {
    /**
     * ExoPlayer passes an EventTime first; this stub passes only the state.
     */
    default void onPlaybackStateChanged(int state) {
    }

    default void onPlayerError(ExoPlaybackException error) {
    }
}
