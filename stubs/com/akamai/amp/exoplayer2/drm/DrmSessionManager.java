// Stand-in for ExoPlayer's DrmSessionManager: hands out DRM sessions; the dummy one is for clear content.
package com.akamai.amp.exoplayer2.drm;

public interface DrmSessionManager {
    DrmSessionManager DUMMY = new DrmSessionManager() {
    };

    static DrmSessionManager getDummyDrmSessionManager() {
        return DUMMY;
    }
}
