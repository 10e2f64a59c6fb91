// Stand-in for ExoPlayer's AudioAttributes: the audio usage handed to the player.
package com.akamai.amp.exoplayer2.audio;

public final class AudioAttributes {
    public static final AudioAttributes DEFAULT = new AudioAttributes();

    private AudioAttributes() {
    }
}
