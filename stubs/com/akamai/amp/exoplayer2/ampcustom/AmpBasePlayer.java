// Stand-in for Akamai's AmpBasePlayer: the SimpleExoPlayer that Builder.build() returns, with getCueByPosition for thumbnails.
package com.akamai.amp.exoplayer2.ampcustom;

import com.akamai.amp.exoplayer2.SimpleExoPlayer;
import com.akamai.amp.exoplayer2.text.Cue;

import java.util.List;

public class AmpBasePlayer extends SimpleExoPlayer {

    public AmpBasePlayer(SimpleExoPlayer.Builder builder) {
        super(builder);
    }

    /** The cues of the selected text track (e.g. the thumbnails track) at {@code positionMs}; null when none is selected. */
    public List<Cue> getCueByPosition(long positionMs) {
        return getCues(positionMs);
    }
}
