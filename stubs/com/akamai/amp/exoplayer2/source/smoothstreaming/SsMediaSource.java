// Stand-in for ExoPlayer's SsMediaSource: reads the Smooth Streaming manifest (live flag, duration, stream indexes, quality levels).
package com.akamai.amp.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.akamai.amp.exoplayer2.C;
import com.akamai.amp.exoplayer2.MediaItem;
import com.akamai.amp.exoplayer2.drm.DrmSessionManager;
import com.akamai.amp.exoplayer2.source.BaseMediaSource;
import com.akamai.amp.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SsMediaSource extends BaseMediaSource {
    private static final long LIVE_PRESENTATION_DELAY_MS = 30_000;

    private SsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DrmSessionManager drmSessionManager) {
        super(uri, dataSourceFactory, drmSessionManager);
    }

    @Override
    public void prepare() throws IOException {
        String manifest = loadText(uri);
        Matcher root = Pattern.compile("<SmoothStreamingMedia\\b[^>]*>").matcher(manifest);
        if (!root.find()) throw new IOException("Not a Smooth Streaming manifest: " + uri);
        String attrs = root.group();
        live = "TRUE".equalsIgnoreCase(attr(attrs, "IsLive"));
        long timescale = attr(attrs, "TimeScale") != null ? Long.parseLong(attr(attrs, "TimeScale")) : 10_000_000L;
        String duration = attr(attrs, live ? "DVRWindowLength" : "Duration");
        durationMs = duration != null && Long.parseLong(duration) > 0 ? Long.parseLong(duration) * 1000 / timescale : C.TIME_UNSET;
        if (live && durationMs != C.TIME_UNSET) defaultPositionMs = Math.max(0, durationMs - LIVE_PRESENTATION_DELAY_MS);
        addXmlTrackGroups(manifest, "StreamIndex", "QualityLevel",
                "Type", "Index", "Bitrate", "MaxWidth", "MaxHeight", "FrameRate", "Language");
    }

    public static final class Factory extends BaseMediaSource.Factory<Factory> {
        public Factory(DataSource.Factory dataSourceFactory) {
            super(dataSourceFactory);
        }

        public SsMediaSource createMediaSource(MediaItem mediaItem) {
            return new SsMediaSource(mediaItem.uri, dataSourceFactory, drmSessionManager);
        }
    }
}
