/*
 * Holds the device, player and license values that make up one beacon, along with a current event
 * that can be changed, and renders them as the query string appended to the beacon endpoint. The
 * same instance is reused, so each setEvent call changes what the next toQueryString reports.
 */
package com.akamai.amp.tracker;

public class AkamaiMetaData {

    private static final String playerVersion = "9.10.1";
    private String os;
    private String osVersion;
    private String licenseString;
    private String packageName;
    private String platform;
    private long daysUntilExpiration;

    private AkamaiEvent eventType;

    AkamaiMetaData(String os, String osVersion, String platform, AkamaiEvent eventType) {
        this.os = os;
        this.osVersion = osVersion;
        this.platform = platform;
        this.eventType = eventType;
    }

    public void setEvent(AkamaiEvent eventName) {
        this.eventType = eventName;
    }

    public void setLicenseData(String licenseKey, String applicationID, long daysUntilExpiration) {
        this.licenseString = licenseKey;
        this.packageName = applicationID;
        this.daysUntilExpiration = daysUntilExpiration;
    }

    /**
     * Values are concatenated as they are, without encoding; license fields that were never set
     * render as "null" and 0.
     */
    public String toQueryString() {

        return "prodver=" + playerVersion + "&os=" + os + "&osver=" + osVersion + "&lic=" + licenseString + "&pkg="
                + packageName + "&platform=" + platform + "&event=" + eventType;
    }

    public String getEventType() {
        return eventType.toString();
    }

}
