// Stand-in for ExoPlayer's SingleSampleMediaSource: one sideloaded text file (WebVTT), read when its cues are first asked for.
package com.akamai.amp.exoplayer2.source;

import android.net.Uri;

import com.akamai.amp.exoplayer2.Format;
import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.exoplayer2.trackselection.DefaultTrackSelector;
import com.akamai.amp.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SingleSampleMediaSource extends BaseMediaSource {
    private static final Pattern TIMING = Pattern.compile(
            "((?:\\d+:)?\\d+:\\d+\\.\\d+)\\s+-->\\s+((?:\\d+:)?\\d+:\\d+\\.\\d+)");

    private final TrackGroup trackGroup;
    private List<long[]> cueTimes;
    private final List<Cue> cues = new ArrayList<>();

    private SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format) {
        super(uri, dataSourceFactory);
        trackGroup = new TrackGroup(format);
        trackGroups.get(2).add(trackGroup);
    }

    @Override
    public void prepare() {
    }

    @Override
    public List<Cue> getCues(TrackGroup group, long positionMs) {
        if (group != trackGroup) return null;
        if (cueTimes == null) {
            cueTimes = new ArrayList<>();
            try {
                parse(loadText(uri));
            } catch (IOException e) {
                return null;
            }
        }
        List<Cue> result = new ArrayList<>();
        for (int i = 0; i < cues.size(); i++) {
            if (cueTimes.get(i)[0] <= positionMs && positionMs < cueTimes.get(i)[1]) result.add(cues.get(i));
        }
        return result;
    }

    /**
     * Any file is read as WebVTT whatever the format's MIME type, and cue text is kept raw with
     * cue settings dropped. ExoPlayer instead picks a subtitle decoder by the format's
     * sampleMimeType.
     */
    private void parse(String webvtt) {
        for (String block : webvtt.split("\\r?\\n\\r?\\n")) {
            Matcher m = TIMING.matcher(block);
            if (m.find()) {
                cueTimes.add(new long[]{timeMs(m.group(1)), timeMs(m.group(2))});
                int textStart = block.indexOf('\n', m.end());
                cues.add(new Cue(textStart < 0 ? "" : block.substring(textStart + 1).trim()));
            }
        }
    }

    private static long timeMs(String time) {
        double seconds = 0;
        for (String part : time.split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return Math.round(seconds * 1000);
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory, DefaultTrackSelector trackSelector) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The durationUs argument is ignored, so the duration stays unset, whereas ExoPlayer uses
         * it as the source's duration.
         */
        public SingleSampleMediaSource createMediaSource(Uri uri, Format format, long durationUs) {
            return new SingleSampleMediaSource(uri, dataSourceFactory, format);
        }
    }
}
