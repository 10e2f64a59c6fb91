/*
 * Looks up fixed English player messages by their position in a table.
 */
package com.akamai.amp.media.exowrapper2;

/**
 * The player's messages, by id.
 */
public class ExoMessages {

    private static final String[] MESSAGES = {
            "Unexpected intent action:",
            "Protected content not supported on API levels below 18",
            "This device does not support the required DRM scheme",
            "An unknown DRM error occurred",
            "This device does not provide a decoder for",
            "This device does not provide a secure decoder for",
            "Unable to query device decoders",
            "Unable to instantiate decoder",
            "Media includes video tracks, but none are playable by this device",
            "Media includes audio tracks, but none are playable by this device"
    };

    public static String getResource(int id) {
        // Valid ids are 0 to 9; for example, 2 gives the DRM scheme message, and any other id
        // throws ArrayIndexOutOfBoundsException. Messages ending in "for" or ":" expect the caller
        // to append the detail.
        return MESSAGES[id];
    }
}
