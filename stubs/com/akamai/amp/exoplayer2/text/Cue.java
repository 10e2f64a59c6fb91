// Stand-in for ExoPlayer's Cue: the text shown for a stretch of time (Akamai thumbnails carry the image path in it).
package com.akamai.amp.exoplayer2.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
