// Stand-in for ExoPlayer's HlsMediaSource: reads the master and first media playlist, loads segments one ahead of playback
// (their ID3 tags become metadata), and reloads live playlists every target duration.
package com.akamai.amp.exoplayer2.source.hls;

import android.net.Uri;
import android.os.SystemClock;

import com.akamai.amp.exoplayer2.C;
import com.akamai.amp.exoplayer2.Format;
import com.akamai.amp.exoplayer2.MediaItem;
import com.akamai.amp.exoplayer2.metadata.Metadata;
import com.akamai.amp.exoplayer2.metadata.id3.Id3Decoder;
import com.akamai.amp.exoplayer2.source.BaseMediaSource;
import com.akamai.amp.exoplayer2.source.TrackGroup;
import com.akamai.amp.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;
import com.akamai.amp.exoplayer2.upstream.DataSource;
import com.akamai.amp.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only the first non-trick variant's media playlist is read, so playback never switches variants
 * as ExoPlayer's HlsMediaSource does. Segments are fetched one ahead only to decode their ID3
 * tags, kept by media sequence until they leave the window. The Factory's
 * setAllowChunklessPreparation and setPlaylistParserFactory ignore their argument, where ExoPlayer
 * keeps both. prepare must run first. reloadIfDue rereads a live playlist at most once per target
 * duration and moves positionInFirstPeriodMs by the old start of the first kept segment: with old
 * starts 0, 6000 and 12000 and two segments dropped, the shift is 12000.
 */
public final class HlsMediaSource extends BaseMediaSource {
    private Uri mediaPlaylistUri;
    private long targetDurationMs;
    private long mediaSequence;
    private long lastLoadRealtimeMs;
    private final List<Uri> segmentUris = new ArrayList<>();
    private final List<Long> segmentStartsMs = new ArrayList<>();
    private final Map<Long, List<Metadata>> loadedSegments = new HashMap<>();
    private long enteredSequence = -1;

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    @Override
    public void prepare() throws IOException {
        String playlist = loadText(uri);
        mediaPlaylistUri = uri;
        List<Format> variants = new ArrayList<>();
        String[] lines = playlist.split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("#EXT-X-STREAM-INF:") || line.startsWith("#EXT-X-I-FRAME-STREAM-INF:")) {
                boolean trick = line.startsWith("#EXT-X-I-FRAME");
                variants.add(new Format(String.valueOf(variants.size()), null, intAttr(line, "BANDWIDTH"),
                        size(line, 0), size(line, 1), floatAttr(line, "FRAME-RATE"), 0, trick ? C.ROLE_FLAG_TRICK_PLAY : 0, null));
                if (!trick && mediaPlaylistUri == uri && i + 1 < lines.length) mediaPlaylistUri = resolve(uri, lines[i + 1]);
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String type = attr(line, "TYPE");
                int renderer = "AUDIO".equals(type) ? 1 : "SUBTITLES".equals(type) ? 2 : -1;
                if (renderer > 0) {
                    trackGroups.get(renderer).add(new TrackGroup(new Format(attr(line, "NAME"),
                            renderer == 2 ? MimeTypes.TEXT_VTT : null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                            Format.NO_VALUE, 0, 0, attr(line, "LANGUAGE"))));
                }
            }
        }
        if (variants.isEmpty()) {
            variants.add(new Format(null, null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, 0, 0, null));
        }
        trackGroups.get(0).add(new TrackGroup(variants.toArray(new Format[0])));
        readMediaPlaylist(mediaPlaylistUri == uri ? playlist : loadText(mediaPlaylistUri));
        defaultPositionMs = live ? Math.max(0, durationMs - 3 * targetDurationMs) : 0;
    }

    private int size(String line, int part) {
        String resolution = attr(line, "RESOLUTION");
        return resolution == null ? Format.NO_VALUE : Integer.parseInt(resolution.split("x")[part]);
    }

    private static Uri resolve(Uri base, String reference) {
        return Uri.parse(java.net.URI.create(base.toString()).resolve(reference.trim()).toString());
    }

    private void readMediaPlaylist(String playlist) {
        lastLoadRealtimeMs = SystemClock.elapsedRealtime();
        segmentUris.clear();
        segmentStartsMs.clear();
        live = true;
        windowStartTimeMs = C.TIME_UNSET;
        long positionMs = 0;
        String[] lines = playlist.split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                targetDurationMs = Long.parseLong(line.substring(22).trim()) * 1000;
            } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                mediaSequence = Long.parseLong(line.substring(22).trim());
            } else if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:") && windowStartTimeMs == C.TIME_UNSET) {
                windowStartTimeMs = OffsetDateTime.parse(line.substring(25).trim()).toInstant().toEpochMilli();
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                live = false;
            } else if (line.startsWith("#EXTINF:") && i + 1 < lines.length) {
                segmentStartsMs.add(positionMs);
                segmentUris.add(resolve(mediaPlaylistUri, lines[i + 1]));
                positionMs += (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000);
            }
        }
        durationMs = positionMs;
        segmentStartsMs.add(positionMs);
    }

    @Override
    public long reloadIfDue() throws IOException {
        if (!live || SystemClock.elapsedRealtime() - lastLoadRealtimeMs < targetDurationMs) return -1;
        long oldSequence = mediaSequence;
        List<Long> oldStarts = new ArrayList<>(segmentStartsMs);
        readMediaPlaylist(loadText(mediaPlaylistUri));
        long removed = Math.max(0, mediaSequence - oldSequence);
        int oldCount = oldStarts.size() - 1;
        long shiftMs = removed <= oldCount ? oldStarts.get((int) removed)
                : oldStarts.get(oldCount) + (removed - oldCount) * targetDurationMs;
        positionInFirstPeriodMs += shiftMs;
        return shiftMs;
    }

    @Override
    public List<Metadata> advanceTo(long positionMs) throws IOException {
        int index = Collections.binarySearch(segmentStartsMs, positionMs);
        index = Math.min(index >= 0 ? index : -index - 2, segmentUris.size() - 1);
        if (index < 0) return Collections.emptyList();
        for (int i = index; i <= index + 1 && i < segmentUris.size(); i++) {
            if (!loadedSegments.containsKey(mediaSequence + i)) {
                byte[] segment = load(segmentUris.get(i), true);
                loadedSegments.put(mediaSequence + i, Id3Decoder.decodeAll(segment, 0, segment.length));
            }
        }
        loadedSegments.keySet().removeIf(sequence -> sequence < mediaSequence);
        if (mediaSequence + index == enteredSequence) return Collections.emptyList();
        enteredSequence = mediaSequence + index;
        return loadedSegments.get(enteredSequence);
    }

    @Override
    public long getBufferedPositionMs(long positionMs) {
        int i = 0;
        while (i < segmentUris.size() && (segmentStartsMs.get(i + 1) <= positionMs || loadedSegments.containsKey(mediaSequence + i))) {
            i++;
        }
        return Math.max(positionMs, segmentStartsMs.get(i));
    }

    public static final class Factory extends BaseMediaSource.Factory<Factory> {
        public Factory(DataSource.Factory dataSourceFactory) {
            super(dataSourceFactory);
        }

        /** Chunkless or not, preparation here reads playlists only. */
        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            return this;
        }

        /** The one playlist parser of this engine reads every playlist. */
        public Factory setPlaylistParserFactory(HlsPlaylistParserFactory playlistParserFactory) {
            return this;
        }

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(mediaItem.uri, dataSourceFactory);
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return createMediaSource(MediaItem.fromUri(uri));
        }
    }
}
