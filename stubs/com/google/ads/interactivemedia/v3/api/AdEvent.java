// Stand-in for the IMA SDK's AdEvent, its types and listener.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public class AdEvent {

    private final AdEventType type;
    private final Ad ad;
    private final Map<String, String> adData;

    AdEvent(AdEventType type, Ad ad, Map<String, String> adData) {
        this.type = type;
        this.ad = ad;
        this.adData = adData;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }

    public Map<String, String> getAdData() {
        return adData;
    }

    @Override
    public String toString() {
        return "AdEvent[type=" + type + ", ad=" + ad + (adData != null ? ", data=" + adData : "") + "]";
    }

    public enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        STARTED,
        AD_PROGRESS,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        PAUSED,
        RESUMED,
        TAPPED,
        SKIPPED,
        COMPLETED,
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED,
        AD_BREAK_STARTED,
        AD_BREAK_ENDED,
        LOG
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
