// Stand-in for ExoPlayer's MediaCodecInfo: the decoder's name.
package com.akamai.amp.exoplayer2.mediacodec;

public final class MediaCodecInfo {
    public final String name;

    public MediaCodecInfo(String name) {
        this.name = name;
    }
}
