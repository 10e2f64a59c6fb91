// Stand-in for the IMA SDK's ContentProgressProvider: the content playhead the ads manager polls for cue points.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {

    VideoProgressUpdate getContentProgress();
}
