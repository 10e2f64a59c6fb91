// Stand-in for the IMA SDK's AdsRequest: the ad tag to read and the content playhead for cue points.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

import java.util.Map;

public class AdsRequest {

    private String adTagUrl;
    private float vastLoadTimeout = 5000;
    private ContentProgressProvider contentProgressProvider;

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setVastLoadTimeout(float vastLoadTimeoutMs) {
        this.vastLoadTimeout = vastLoadTimeoutMs;
    }

    public float getVastLoadTimeout() {
        return vastLoadTimeout;
    }

    public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
        this.contentProgressProvider = contentProgressProvider;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }

    /** No extra parameters are set through this stand-in. */
    public Map<String, String> getExtraParameters() {
        return null;
    }

    /** No canned ads response is set through this stand-in: the ad tag is read. */
    public String getAdsResponse() {
        return null;
    }
}
