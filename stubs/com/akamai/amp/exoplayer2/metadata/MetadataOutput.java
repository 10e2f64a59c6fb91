// Stand-in for ExoPlayer's MetadataOutput: receives timed metadata (ID3 tags) as playback reaches it.
package com.akamai.amp.exoplayer2.metadata;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
