// Stand-in for ExoPlayer's MediaDrmCallback: the party that answers key requests.
package com.akamai.amp.exoplayer2.drm;

/**
 * Empty here; ExoPlayer's interface declares the key and provisioning requests.
 */
public interface MediaDrmCallback {
}
