// Stand-in for ExoPlayer's DashMediaSource: reads the MPD (static or dynamic, duration, adaptation sets and representations).
package com.akamai.amp.exoplayer2.source.dash;

import android.net.Uri;

import com.akamai.amp.exoplayer2.C;
import com.akamai.amp.exoplayer2.MediaItem;
import com.akamai.amp.exoplayer2.source.BaseMediaSource;
import com.akamai.amp.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashMediaSource extends BaseMediaSource {
    private static final long DEFAULT_LIVE_PRESENTATION_DELAY_MS = 30_000;

    private DashMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    @Override
    public void prepare() throws IOException {
        String attrs = readXmlManifest("MPD", "AdaptationSet", "Representation",
                "contentType", "id", "bandwidth", "width", "height", "frameRate", "lang");
        live = "dynamic".equals(attr(attrs, "type"));
        durationMs = parseDurationMs(attr(attrs, live ? "timeShiftBufferDepth" : "mediaPresentationDuration"));
        if (live && durationMs != C.TIME_UNSET) {
            long delay = parseDurationMs(attr(attrs, "suggestedPresentationDelay"));
            defaultPositionMs = Math.max(0, durationMs - (delay != C.TIME_UNSET ? delay : DEFAULT_LIVE_PRESENTATION_DELAY_MS));
            // The window start here is the device clock minus the time-shift depth, not
            // availabilityStartTime with a UTCTiming-synced clock as in ExoPlayer.
            windowStartTimeMs = System.currentTimeMillis() - durationMs;
        }
    }

    /** An xs:duration such as PT1H2M3.5S in milliseconds, or C.TIME_UNSET. */
    private static long parseDurationMs(String value) {
        if (value == null) return C.TIME_UNSET;
        // Year and month fields do not match and give C.TIME_UNSET, unlike ExoPlayer's xs:duration
        // parsing, which accepts them.
        Matcher m = Pattern.compile("P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?").matcher(value);
        if (!m.matches()) return C.TIME_UNSET;
        double seconds = 0;
        int[] unit = {86400, 3600, 60, 1};
        for (int i = 0; i < 4; i++) {
            if (m.group(i + 1) != null) seconds += Double.parseDouble(m.group(i + 1)) * unit[i];
        }
        return (long) (seconds * 1000);
    }

    public static final class Factory extends BaseMediaSource.Factory<Factory> {
        public Factory(DataSource.Factory dataSourceFactory) {
            super(dataSourceFactory);
        }

        public DashMediaSource createMediaSource(MediaItem mediaItem) {
            return new DashMediaSource(mediaItem.uri, dataSourceFactory);
        }
    }
}
