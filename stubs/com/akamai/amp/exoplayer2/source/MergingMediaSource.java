// Stand-in for ExoPlayer's MergingMediaSource: plays its first source's window with the tracks of all its sources.
package com.akamai.amp.exoplayer2.source;

import com.akamai.amp.exoplayer2.metadata.Metadata;
import com.akamai.amp.exoplayer2.text.Cue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each child must be a BaseMediaSource or the cast fails at construction, whereas ExoPlayer takes
 * any MediaSource. Listeners added here go only on this object's own list and hear none of the
 * children's loads, while ExoPlayer forwards child events.
 */
public final class MergingMediaSource extends BaseMediaSource {
    private final BaseMediaSource[] sources;
    private final BaseMediaSource main;

    public MergingMediaSource(MediaSource... sources) {
        super(null, null);
        this.sources = new BaseMediaSource[sources.length];
        for (int i = 0; i < sources.length; i++) this.sources[i] = (BaseMediaSource) sources[i];
        main = this.sources[0];
    }

    @Override
    public void prepare() throws IOException {
        for (BaseMediaSource source : sources) source.prepare();
    }

    @Override
    public List<TrackGroup> getTrackGroups(int renderer) {
        List<TrackGroup> groups = new ArrayList<>();
        for (BaseMediaSource source : sources) groups.addAll(source.getTrackGroups(renderer));
        return groups;
    }

    @Override
    public List<Cue> getCues(TrackGroup group, long positionMs) {
        for (BaseMediaSource source : sources) {
            List<Cue> cues = source.getCues(group, positionMs);
            if (cues != null) return cues;
        }
        return null;
    }

    @Override
    public List<Metadata> advanceTo(long positionMs) throws IOException {
        return main.advanceTo(positionMs);
    }

    @Override
    public long reloadIfDue() throws IOException {
        return main.reloadIfDue();
    }

    @Override
    public long getBufferedPositionMs(long positionMs) {
        return main.getBufferedPositionMs(positionMs);
    }

    @Override
    public boolean isLive() {
        return main.isLive();
    }

    @Override
    public long getDurationMs() {
        return main.getDurationMs();
    }

    @Override
    public long getDefaultPositionMs() {
        return main.getDefaultPositionMs();
    }

    @Override
    public long getWindowStartTimeMs() {
        return main.getWindowStartTimeMs();
    }

    @Override
    public long getPositionInFirstPeriodMs() {
        return main.getPositionInFirstPeriodMs();
    }
}
