// Stand-in for ExoPlayer's LoadControl (buffering policy); this engine buffers one segment ahead and asks nothing of it.
package com.akamai.amp.exoplayer2;

public interface LoadControl {
}
