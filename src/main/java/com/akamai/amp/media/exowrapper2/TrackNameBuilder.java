/*
 * Builds a track label from a Format by joining whichever parts are present.
 */
package com.akamai.amp.media.exowrapper2;

import android.text.TextUtils;

import com.akamai.amp.exoplayer2.Format;

import java.util.Locale;

/**
 * Names a track for display: language, bitrate and id, as far as they are known.
 */
public class TrackNameBuilder {

    public static String buildTrackName(Format format) {
        // Language "en", bitrate 2500000 and id "3" give "en, 2.50Mbit, id:3". Without a language
        // the result is "2.50Mbit, id:3", and with no part at all it is "unknown".
        String trackName = join(join(buildLanguageString(format), buildBitrateString(format)), buildTrackIdString(format));
        return trackName.length() == 0 ? "unknown" : trackName;
    }

    private static String buildLanguageString(Format format) {
        // The code "und" counts as no language.
        return TextUtils.isEmpty(format.language) || "und".equals(format.language) ? "" : format.language;
    }

    private static String buildBitrateString(Format format) {
        // Locale.US keeps a point as the decimal separator.
        return format.bitrate == Format.NO_VALUE ? "" : String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f);
    }

    private static String buildTrackIdString(Format format) {
        return format.id == null ? "" : "id:" + format.id;
    }

    private static String join(String first, String second) {
        return first.length() == 0 ? second : second.length() == 0 ? first : first + ", " + second;
    }
}
