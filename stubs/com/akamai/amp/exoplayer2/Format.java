// Stand-in for ExoPlayer's Format: what is known of one track (id, MIME type, bitrate, size, language, flags).
package com.akamai.amp.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int selectionFlags;
    public final int roleFlags;
    public final String language;

    public Format(String id, String sampleMimeType, int bitrate, int width, int height, float frameRate,
                  int selectionFlags, int roleFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.selectionFlags = selectionFlags;
        this.roleFlags = roleFlags;
        this.language = language;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags, String language) {
        return new Format(id, sampleMimeType, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, selectionFlags, 0, language);
    }

    /**
     * This stub prints fewer fields than ExoPlayer's own Format.toString.
     */
    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + bitrate + ", " + width + "x" + height + ", " + language + ")";
    }
}
