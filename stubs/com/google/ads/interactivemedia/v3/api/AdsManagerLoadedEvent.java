// Stand-in for the IMA SDK's AdsManagerLoadedEvent: hands the loaded ads manager (client side) or stream manager (DAI).
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {

    private final BaseManager manager;

    AdsManagerLoadedEvent(BaseManager manager) {
        this.manager = manager;
    }

    public AdsManager getAdsManager() {
        return manager instanceof AdsManager ? (AdsManager) manager : null;
    }

    public StreamManager getStreamManager() {
        return manager instanceof StreamManager ? (StreamManager) manager : null;
    }
}
