// Stand-in for the IMA SDK's AdsRenderingSettings: how the ads manager picks and shows ad media.
package com.google.ads.interactivemedia.v3.api;

import java.util.List;
import java.util.Set;

public class AdsRenderingSettings {

    private List<String> mimeTypes;
    /**
     * Only the MIME types are read in this stub; the timeout, bitrate, UI and preloading settings
     * have no effect, unlike in the real SDK.
     */
    private int loadVideoTimeout = -1;
    private int bitrateKbps = -1;
    private boolean disableUi;
    private boolean enablePreloading;
    private Set<UiElement> uiElements;

    public void setMimeTypes(List<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }

    public void setLoadVideoTimeout(int loadVideoTimeout) {
        this.loadVideoTimeout = loadVideoTimeout;
    }

    public void setBitrateKbps(int bitrateKbps) {
        this.bitrateKbps = bitrateKbps;
    }

    public void setDisableUi(boolean disableUi) {
        this.disableUi = disableUi;
    }

    public void setEnablePreloading(boolean enablePreloading) {
        this.enablePreloading = enablePreloading;
    }

    public void setUiElements(Set<UiElement> uiElements) {
        this.uiElements = uiElements;
    }
}
