// Stand-in for ExoPlayer's ConcatenatingMediaSource: a playlist; each of its sources is a window, played in turn.
package com.akamai.amp.exoplayer2.source;

import android.os.Handler;

/**
 * The list of sources is fixed at construction, unlike ExoPlayer's, whose playlist can be changed
 * with addMediaSource and removeMediaSource.
 */
public final class ConcatenatingMediaSource implements MediaSource {
    private final MediaSource[] sources;

    public ConcatenatingMediaSource(MediaSource... sources) {
        this.sources = sources.clone();
    }

    public int getSize() {
        return sources.length;
    }

    public MediaSource getMediaSource(int index) {
        return sources[index];
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        for (MediaSource source : sources) source.addEventListener(handler, eventListener);
    }

    @Override
    public boolean isLive() {
        for (MediaSource source : sources) {
            if (source.isLive()) return true;
        }
        return false;
    }
}
