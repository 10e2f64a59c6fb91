// Stand-in for ExoPlayer's DownloadManager: only its listener type is named here.
package com.akamai.amp.exoplayer2.offline;

public final class DownloadManager {
    public interface Listener {
    }

    private DownloadManager() {
    }
}
