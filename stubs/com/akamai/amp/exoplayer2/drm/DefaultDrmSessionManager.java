// Stand-in for ExoPlayer's DefaultDrmSessionManager: keeps the scheme, DRM engine provider, multi-session flag and callback.
package com.akamai.amp.exoplayer2.drm;

import java.util.UUID;

public final class DefaultDrmSessionManager implements DrmSessionManager {
    public final UUID uuid;
    public final ExoMediaDrm.Provider exoMediaDrmProvider;
    public final boolean multiSession;
    public final MediaDrmCallback callback;

    private DefaultDrmSessionManager(Builder builder, MediaDrmCallback callback) {
        uuid = builder.uuid;
        exoMediaDrmProvider = builder.exoMediaDrmProvider;
        multiSession = builder.multiSession;
        this.callback = callback;
    }

    public static final class Builder {
        /**
         * Scheme and provider stay null unless set, whereas ExoPlayer's Builder defaults to
         * Widevine and FrameworkMediaDrm.DEFAULT_PROVIDER.
         */
        private UUID uuid;
        private ExoMediaDrm.Provider exoMediaDrmProvider;
        private boolean multiSession;

        public Builder setUuidAndExoMediaDrmProvider(UUID uuid, ExoMediaDrm.Provider exoMediaDrmProvider) {
            this.uuid = uuid;
            this.exoMediaDrmProvider = exoMediaDrmProvider;
            return this;
        }

        public Builder setMultiSession(boolean multiSession) {
            this.multiSession = multiSession;
            return this;
        }

        public DefaultDrmSessionManager build(MediaDrmCallback callback) {
            return new DefaultDrmSessionManager(this, callback);
        }
    }
}
