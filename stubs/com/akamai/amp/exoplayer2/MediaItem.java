// Stand-in for ExoPlayer's MediaItem: what to play (URI, MIME type, stream keys, DRM key set and headers).
package com.akamai.amp.exoplayer2;

import android.net.Uri;

import com.akamai.amp.exoplayer2.offline.StreamKey;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MediaItem {
    public final String mediaId;
    public final Uri uri;
    public final String customCacheKey;
    public final String mimeType;
    public final List<StreamKey> streamKeys;
    public final byte[] drmKeySetId;
    public final Map<String, String> drmLicenseRequestHeaders;

    private MediaItem(Builder b) {
        mediaId = b.mediaId;
        uri = b.uri;
        customCacheKey = b.customCacheKey;
        mimeType = b.mimeType;
        streamKeys = b.streamKeys;
        drmKeySetId = b.drmKeySetId;
        drmLicenseRequestHeaders = b.drmLicenseRequestHeaders;
    }

    public static MediaItem fromUri(Uri uri) {
        return new Builder().setUri(uri).build();
    }

    public Builder buildUpon() {
        return new Builder().setMediaId(mediaId).setUri(uri).setCustomCacheKey(customCacheKey).setMimeType(mimeType)
                .setStreamKeys(streamKeys).setDrmKeySetId(drmKeySetId).setDrmLicenseRequestHeaders(drmLicenseRequestHeaders);
    }

    public static final class Builder {
        private String mediaId;
        private Uri uri;
        private String customCacheKey;
        private String mimeType;
        private List<StreamKey> streamKeys = Collections.emptyList();
        private byte[] drmKeySetId;
        private Map<String, String> drmLicenseRequestHeaders = Collections.emptyMap();

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setCustomCacheKey(String customCacheKey) {
            this.customCacheKey = customCacheKey;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /**
         * Keeps the caller's list itself, whereas ExoPlayer's builder stores an unmodifiable copy,
         * so later changes to the list show through here.
         */
        public Builder setStreamKeys(List<StreamKey> streamKeys) {
            this.streamKeys = streamKeys == null ? Collections.emptyList() : streamKeys;
            return this;
        }

        public Builder setDrmKeySetId(byte[] drmKeySetId) {
            this.drmKeySetId = drmKeySetId;
            return this;
        }

        public Builder setDrmLicenseRequestHeaders(Map<String, String> headers) {
            this.drmLicenseRequestHeaders = headers == null ? Collections.emptyMap() : headers;
            return this;
        }

        /**
         * Unlike ExoPlayer, a null media id stays null here instead of taking the URI's string.
         */
        public MediaItem build() {
            return new MediaItem(this);
        }
    }
}
