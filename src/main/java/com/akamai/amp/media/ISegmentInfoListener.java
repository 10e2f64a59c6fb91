package com.akamai.amp.media;

/**
 * Receives the segment events of a {@link VideoPlayerView}: segment data (1) and segment progress (2).
 */
public interface ISegmentInfoListener {

    boolean onPlayerExtendedEvent(int eventType, String segmentUrl, byte[] data);

    boolean onPlayerExtendedEvent(int eventType, String segmentUrl, int value);
}
