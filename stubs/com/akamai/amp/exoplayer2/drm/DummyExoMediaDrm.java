// Stand-in for ExoPlayer's DummyExoMediaDrm: a DRM engine that does nothing (for when none can be had).
package com.akamai.amp.exoplayer2.drm;

public final class DummyExoMediaDrm implements ExoMediaDrm {
    @Override
    public void setPropertyString(String propertyName, String value) {
    }
}
