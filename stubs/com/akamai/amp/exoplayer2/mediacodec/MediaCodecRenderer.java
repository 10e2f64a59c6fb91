// Stand-in for ExoPlayer's MediaCodecRenderer: only its decoder initialisation error (this engine decodes nothing).
package com.akamai.amp.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {
    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final MediaCodecInfo codecInfo;

        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired, MediaCodecInfo codecInfo,
                                              Throwable cause) {
            super("Decoder init failed: " + mimeType, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.codecInfo = codecInfo;
        }
    }
}
