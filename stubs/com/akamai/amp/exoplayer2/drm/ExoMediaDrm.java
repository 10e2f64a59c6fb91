// Stand-in for ExoPlayer's ExoMediaDrm: a DRM engine instance, and the provider that makes one per scheme.
package com.akamai.amp.exoplayer2.drm;

import java.util.UUID;

public interface ExoMediaDrm {
    void setPropertyString(String propertyName, String value);

    interface Provider {
        ExoMediaDrm acquireExoMediaDrm(UUID uuid);
    }
}
