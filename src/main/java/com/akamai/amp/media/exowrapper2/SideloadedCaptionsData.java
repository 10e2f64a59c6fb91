/*
 * Immutable holder for one externally supplied subtitle track: a required MIME type and URI
 * string, plus an optional identifier and language that the two-argument constructor leaves null.
 */
package com.akamai.amp.media.exowrapper2;

import java.util.Objects;

/**
 * Class for holding sideloaded captions/subtitles info.
 */
public class SideloadedCaptionsData {

    private final String subtitleMimeType;
    private final String subtitleUriString;
    private final String subtitleIdentifier;
    private final String subtitleLanguage;

    /**
     * Rejects a null MIME type or URI with NullPointerException, while identifier and language are
     * fixed to null.
     */
    public SideloadedCaptionsData(String inSubtitleMimeType, String inSubtitleUriString) {
        subtitleMimeType = Objects.requireNonNull(inSubtitleMimeType);
        subtitleUriString = Objects.requireNonNull(inSubtitleUriString);
        subtitleIdentifier = null;
        subtitleLanguage = null;
    }

    /**
     * Only MIME type and URI are null-checked, so identifier and language may still be null here.
     */
    public SideloadedCaptionsData(String inSubtitleMimeType, String inSubtitleUriString,
                                  String inSubtitleIdentifier, String inSubtitleLanguage) {
        subtitleMimeType = Objects.requireNonNull(inSubtitleMimeType);
        subtitleUriString = Objects.requireNonNull(inSubtitleUriString);
        subtitleIdentifier = inSubtitleIdentifier;
        subtitleLanguage = inSubtitleLanguage;
    }

    public String getSubtitleMimeType() {
        return subtitleMimeType;
    }

    public String getSubtitleUriString() {
        return subtitleUriString;
    }

    public String getSubtitleIdentifier() {
        return subtitleIdentifier;
    }

    public String getSubtitleLanguage() {
        return subtitleLanguage;
    }

    /**
     * Absent optional fields print as "null", for example "text/vtt: subs.vtt (ID: null, language:
     * null)".
     */
    public String toString() {
        return subtitleMimeType + ": " + subtitleUriString + " (ID: " + subtitleIdentifier +
                ", language: " + subtitleLanguage + ")";
    }
}
