// Stand-in for ExoPlayer's BandwidthMeter; nothing is measured here, the meter is only handed to the player.
package com.akamai.amp.exoplayer2.upstream;

public interface BandwidthMeter {
}
