// Stand-in for ExoPlayer's SsMediaSource: reads the Smooth Streaming manifest (live flag, duration, stream indexes, quality levels).
package com.akamai.amp.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.akamai.amp.exoplayer2.C;
import com.akamai.amp.exoplayer2.MediaItem;
import com.akamai.amp.exoplayer2.source.BaseMediaSource;
import com.akamai.amp.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Sets only live, durationMs (DVRWindowLength when live, else Duration, in TimeScale units
 * defaulting to 10,000,000 per second) and, when live, a default position 30 s before the window
 * end.
 */
public final class SsMediaSource extends BaseMediaSource {
    private static final long LIVE_PRESENTATION_DELAY_MS = 30_000;

    private SsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    @Override
    public void prepare() throws IOException {
        String attrs = readXmlManifest("SmoothStreamingMedia", "StreamIndex", "QualityLevel",
                "Type", "Index", "Bitrate", "MaxWidth", "MaxHeight", "FrameRate", "Language");
        live = "TRUE".equalsIgnoreCase(attr(attrs, "IsLive"));
        long timescale = attr(attrs, "TimeScale") != null ? Long.parseLong(attr(attrs, "TimeScale")) : 10_000_000L;
        String duration = attr(attrs, live ? "DVRWindowLength" : "Duration");
        durationMs = duration != null && Long.parseLong(duration) > 0 ? Long.parseLong(duration) * 1000 / timescale : C.TIME_UNSET;
        if (live && durationMs != C.TIME_UNSET) defaultPositionMs = Math.max(0, durationMs - LIVE_PRESENTATION_DELAY_MS);
    }

    public static final class Factory extends BaseMediaSource.Factory<Factory> {
        public Factory(DataSource.Factory dataSourceFactory) {
            super(dataSourceFactory);
        }

        public SsMediaSource createMediaSource(MediaItem mediaItem) {
            return new SsMediaSource(mediaItem.uri, dataSourceFactory);
        }
    }
}
