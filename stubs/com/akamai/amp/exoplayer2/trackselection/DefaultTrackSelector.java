// Stand-in for ExoPlayer's DefaultTrackSelector: keeps parameters (disabled renderers, overrides, max video bitrate)
// and selects by them: an override first, else video by the factory within the max bitrate, audio's first group, no text.
package com.akamai.amp.exoplayer2.trackselection;

import android.content.Context;
import android.util.Pair;

import com.akamai.amp.exoplayer2.C;
import com.akamai.amp.exoplayer2.source.TrackGroup;
import com.akamai.amp.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An override counts only while its groups equal the renderer's current groups, and only its first
 * track plays, where ExoPlayer can adapt across all of them. With no override, video drops
 * trick-play formats and lets the factory pick within maxVideoBitrate, else takes the lowest
 * bitrate. Audio always gets group 0 track 0 and text gets nothing, where ExoPlayer weighs
 * language and other preferences. ParametersBuilder ignores its Context, which ExoPlayer reads for
 * the viewport size.
 */
public class DefaultTrackSelector extends MappingTrackSelector {
    private final TrackSelection.Factory trackSelectionFactory;
    private Parameters parameters;

    public DefaultTrackSelector(Context context, TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
        this.parameters = new ParametersBuilder(context).build();
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
        invalidate();
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        setParameters(parametersBuilder.build());
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    @Override
    public int[] getSelection(int renderer) {
        MappedTrackInfo info = getCurrentMappedTrackInfo();
        if (info == null || parameters.rendererDisabled.contains(renderer)) return null;
        TrackGroupArray groups = info.getTrackGroups(renderer);
        SelectionOverride override = parameters.getSelectionOverride(renderer, groups);
        if (override != null) {
            boolean valid = override.groupIndex < groups.length && override.tracks[0] < groups.get(override.groupIndex).length;
            return valid ? new int[]{override.groupIndex, override.tracks[0]} : null;
        }
        if (groups.length == 0 || renderer == 2) return null;
        if (renderer != 0) return new int[]{0, 0};
        TrackGroup group = groups.get(0);
        List<Integer> eligible = new ArrayList<>();
        int lowest = -1;
        for (int i = 0; i < group.length; i++) {
            if ((group.getFormat(i).roleFlags & C.ROLE_FLAG_TRICK_PLAY) != 0) continue;
            if (group.getFormat(i).bitrate <= parameters.maxVideoBitrate) eligible.add(i);
            if (lowest < 0 || group.getFormat(i).bitrate < group.getFormat(lowest).bitrate) lowest = i;
        }
        if (eligible.isEmpty() && lowest >= 0) eligible.add(lowest);
        return eligible.isEmpty() ? null : new int[]{0, trackSelectionFactory.selectTrack(group, eligible)};
    }

    public static final class Parameters {
        private final Set<Integer> rendererDisabled;
        private final Map<Integer, Pair<TrackGroupArray, SelectionOverride>> overrides;
        public final int maxVideoBitrate;

        private Parameters(ParametersBuilder builder) {
            rendererDisabled = new HashSet<>(builder.rendererDisabled);
            overrides = new HashMap<>(builder.overrides);
            maxVideoBitrate = builder.maxVideoBitrate;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }

        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Pair<TrackGroupArray, SelectionOverride> override = overrides.get(rendererIndex);
            return override != null && override.first.equals(groups) ? override.second : null;
        }
    }

    public static final class ParametersBuilder {
        private final Set<Integer> rendererDisabled;
        private final Map<Integer, Pair<TrackGroupArray, SelectionOverride>> overrides;
        private int maxVideoBitrate;

        public ParametersBuilder(Context context) {
            rendererDisabled = new HashSet<>();
            overrides = new HashMap<>();
            maxVideoBitrate = Integer.MAX_VALUE;
        }

        private ParametersBuilder(Parameters parameters) {
            rendererDisabled = new HashSet<>(parameters.rendererDisabled);
            overrides = new HashMap<>(parameters.overrides);
            maxVideoBitrate = parameters.maxVideoBitrate;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) rendererDisabled.add(rendererIndex);
            else rendererDisabled.remove(rendererIndex);
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            overrides.put(rendererIndex, Pair.create(groups, override));
            return this;
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            overrides.remove(rendererIndex);
            return this;
        }

        public ParametersBuilder setMaxVideoBitrate(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
            return this;
        }

        public Parameters build() {
            return new Parameters(this);
        }
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks.clone();
            this.length = tracks.length;
        }
    }
}
