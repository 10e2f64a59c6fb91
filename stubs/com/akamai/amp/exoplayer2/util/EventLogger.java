// Stand-in for ExoPlayer's EventLogger: logs the player's state changes and errors.
package com.akamai.amp.exoplayer2.util;

import com.akamai.amp.exoplayer2.ExoPlaybackException;
import com.akamai.amp.exoplayer2.analytics.AnalyticsListener;
import com.akamai.amp.exoplayer2.trackselection.MappingTrackSelector;

/**
 * Logs only state changes and error causes; the track selector is ignored.
 */
public class EventLogger implements AnalyticsListener {
    private static final String TAG = "EventLogger";

    public EventLogger(MappingTrackSelector trackSelector) {
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        Log.d(TAG, "state [" + state + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "playerFailed [" + error.getCause() + "]");
    }
}
