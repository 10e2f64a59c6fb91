/*
 * Pairs the IMA configuration data with the IMA SDK ad it describes, both fixed at construction.
 */
package com.akamai.amp.ads.ima;

import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.config.data.IMAData;
import com.google.ads.interactivemedia.v3.api.Ad;

/**
 * The {@link AdsInfo} of an IMA ad.
 */
public class GoogleAdsInfo extends AdsInfo {

    private final IMAData imaData;

    private final Ad ad;

    public GoogleAdsInfo(IMAData imaData, Ad ad) {
        this.imaData = imaData;
        this.ad = ad;
    }
}
