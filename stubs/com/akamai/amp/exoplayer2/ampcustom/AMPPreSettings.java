// Stands in for AMPPreSettings of the repackaged ExoPlayer (com.akamai.amp.exoplayer2): the user agent HttpDownloader asks for.
package com.akamai.amp.exoplayer2.ampcustom;

public class AMPPreSettings {

    private static AMPPreSettings instance;

    private String userAgent;

    public static synchronized AMPPreSettings getPreSettingsInstance() {
        if (instance == null) {
            instance = new AMPPreSettings();
        }
        return instance;
    }

    /** The user agent set for the player's requests; null when none was set. */
    public String getUserAgent() {
        return userAgent;
    }
}
