// Stand-in for ExoPlayer's MimeTypes: the MIME type names used here.
package com.akamai.amp.exoplayer2.util;

public final class MimeTypes {
    public static final String APPLICATION_M3U8 = "application/x-mpegURL";
    public static final String APPLICATION_MPD = "application/dash+xml";
    public static final String APPLICATION_SS = "application/vnd.ms-sstr+xml";
    public static final String TEXT_VTT = "text/vtt";

    private MimeTypes() {
    }
}
