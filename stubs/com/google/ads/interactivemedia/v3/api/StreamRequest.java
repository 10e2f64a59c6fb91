// Stand-in for the IMA SDK's StreamRequest: a DAI live (asset key) or VOD (content source id, video id) stream request.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public class StreamRequest {

    private final String assetKey;
    private final String contentSourceId;
    private final String videoId;
    private String manifestSuffix;
    private Map<String, String> adTagParameters;

    StreamRequest(String assetKey, String contentSourceId, String videoId) {
        this.assetKey = assetKey;
        this.contentSourceId = contentSourceId;
        this.videoId = videoId;
    }

    public String getAssetKey() {
        return assetKey;
    }

    public String getContentSourceId() {
        return contentSourceId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setManifestSuffix(String manifestSuffix) {
        this.manifestSuffix = manifestSuffix;
    }

    public String getManifestSuffix() {
        return manifestSuffix;
    }

    public void setAdTagParameters(Map<String, String> adTagParameters) {
        this.adTagParameters = adTagParameters;
    }

    public Map<String, String> getAdTagParameters() {
        return adTagParameters;
    }
}
