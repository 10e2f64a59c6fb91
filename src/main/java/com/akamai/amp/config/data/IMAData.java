/*
 * Holds whether ads play and the ad tag URL.
 */
package com.akamai.amp.config.data;

public class IMAData {

    /**
     * Ads start enabled; only setAdsEnabled(false) turns them off.
     */
    private boolean adsEnabled = true;
    private String adTagUrl;

    public boolean getAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }
}
