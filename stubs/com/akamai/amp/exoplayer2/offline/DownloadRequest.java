// Stand-in for ExoPlayer's DownloadRequest: what was downloaded and how to play it back.
package com.akamai.amp.exoplayer2.offline;

import android.net.Uri;

import java.util.List;

public final class DownloadRequest {
    public final String id;
    public final Uri uri;
    public final String mimeType;
    public final List<StreamKey> streamKeys;
    public final byte[] keySetId;
    public final String customCacheKey;

    /**
     * The streamKeys list and keySetId array are stored as passed, where ExoPlayer keeps sorted,
     * unmodifiable or copied versions.
     */
    public DownloadRequest(String id, Uri uri, String mimeType, List<StreamKey> streamKeys, byte[] keySetId,
                           String customCacheKey) {
        this.id = id;
        this.uri = uri;
        this.mimeType = mimeType;
        this.streamKeys = streamKeys;
        this.keySetId = keySetId;
        this.customCacheKey = customCacheKey;
    }
}
