// Stand-in for ExoPlayer's TrackSelector: tells the player when its selections must be made again.
package com.akamai.amp.exoplayer2.trackselection;

public abstract class TrackSelector {
    private Runnable invalidationListener;

    public final void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    protected final void invalidate() {
        if (invalidationListener != null) invalidationListener.run();
    }
}
