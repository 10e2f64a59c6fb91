// Stand-in for ExoPlayer's ProgressiveMediaSource: a plain media file; only checked to open, as nothing is decoded,
// so its duration stays unknown and its one video track has unknown properties.
package com.akamai.amp.exoplayer2.source;

import android.net.Uri;

import com.akamai.amp.exoplayer2.Format;
import com.akamai.amp.exoplayer2.MediaItem;
import com.akamai.amp.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ProgressiveMediaSource extends BaseMediaSource {

    private ProgressiveMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    @Override
    public void prepare() throws IOException {
        load(uri, false);
        if (trackGroups.get(0).isEmpty()) {
            trackGroups.get(0).add(new TrackGroup(new Format(null, null, Format.NO_VALUE, Format.NO_VALUE,
                    Format.NO_VALUE, Format.NO_VALUE, 0, 0, null)));
        }
    }

    public static final class Factory extends BaseMediaSource.Factory<Factory> {
        public Factory(DataSource.Factory dataSourceFactory) {
            super(dataSourceFactory);
        }

        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(mediaItem.uri, dataSourceFactory);
        }
    }
}
