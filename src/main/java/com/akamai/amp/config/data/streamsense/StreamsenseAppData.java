/*
 * Plain mutable holder for a publisher ID, app name and app version, plus a deprecated publisher
 * secret; only the ID setter checks its input.
 */
package com.akamai.amp.config.data.streamsense;

import java.util.Objects;

public class StreamsenseAppData {

    private String publisherId;
    private String appName;
    private String appVersion;

    @Deprecated
    private String publisherSecret;

    @Override
    public String toString() {
        // The deprecated secret is left out of this text.
        return "PublisherID: " + publisherId + " - AppName: " + appName + " - AppVersion: " + appVersion;
    }

    public void setPublisherId(String publisherId) {
        // Throws NullPointerException on null, so this setter never stores a null ID, though the
        // field stays null until it is first called.
        Objects.requireNonNull(publisherId);
        this.publisherId = publisherId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    @Deprecated
    public String getPublisherSecret() {
        return publisherSecret;
    }

    @Deprecated
    public void setPublisherSecret(String publisherSecret) {
        this.publisherSecret = publisherSecret;
    }
}
