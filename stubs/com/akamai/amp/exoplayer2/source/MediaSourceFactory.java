// Stand-in for ExoPlayer's MediaSourceFactory: makes the media source for a media item.
package com.akamai.amp.exoplayer2.source;

import com.akamai.amp.exoplayer2.MediaItem;

public interface MediaSourceFactory {
    MediaSource createMediaSource(MediaItem mediaItem);
}
