// Stand-in for ExoPlayer's RenderersFactory; this engine renders nothing, so it is only handed to the player.
package com.akamai.amp.exoplayer2;

public interface RenderersFactory {
}
