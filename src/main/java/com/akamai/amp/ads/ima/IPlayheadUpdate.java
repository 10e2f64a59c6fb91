package com.akamai.amp.ads.ima;

/**
 * Receives the playhead of the playing ad.
 */
public interface IPlayheadUpdate {

    void onPlayheadUpdate(int playhead);
}
