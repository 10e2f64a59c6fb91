// Stand-in for ExoPlayer's TextOutput: receives the cues of the selected text track.
package com.akamai.amp.exoplayer2.text;

import java.util.List;

public interface TextOutput {
    void onCues(List<Cue> cues);
}
