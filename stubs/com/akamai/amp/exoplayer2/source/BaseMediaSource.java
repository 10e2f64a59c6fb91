// Stand-in for ExoPlayer's BaseMediaSource: reads its manifest through the DataSource it was given (no decoding)
// and describes the window (duration, live, default position) and the track groups per renderer (0 video, 1 audio, 2 text).
package com.akamai.amp.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.akamai.amp.exoplayer2.C;
import com.akamai.amp.exoplayer2.Format;
import com.akamai.amp.exoplayer2.drm.DrmSessionManager;
import com.akamai.amp.exoplayer2.metadata.Metadata;
import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseMediaSource implements MediaSource {
    protected final Uri uri;
    protected final DataSource.Factory dataSourceFactory;
    private final List<Pair<Handler, MediaSourceEventListener>> eventListeners = new CopyOnWriteArrayList<>();

    // The window, as prepare() found it.
    protected boolean live;
    protected long durationMs = C.TIME_UNSET;
    protected long defaultPositionMs;
    protected long windowStartTimeMs = C.TIME_UNSET;
    protected long positionInFirstPeriodMs;
    protected final List<List<TrackGroup>> trackGroups = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Reads the manifest (synchronously, on the player's looper) and fills in the window and track groups. */
    public abstract void prepare() throws IOException;

    /** Loads what playback at {@code positionMs} needs; returns the metadata of the part playback has just entered. */
    public List<Metadata> advanceTo(long positionMs) throws IOException {
        return Collections.emptyList();
    }

    /** Reloads a live manifest when it is due; returns by how much the window moved on, or -1 if it was not reloaded. */
    public long reloadIfDue() throws IOException {
        return -1;
    }

    public long getBufferedPositionMs(long positionMs) {
        return durationMs != C.TIME_UNSET ? durationMs : positionMs;
    }

    /** The cues of {@code group} (if it is this source's) at {@code positionMs}; null if it is not. */
    public List<Cue> getCues(TrackGroup group, long positionMs) {
        return null;
    }

    @Override
    public boolean isLive() {
        return live;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public long getDefaultPositionMs() {
        return defaultPositionMs;
    }

    public long getWindowStartTimeMs() {
        return windowStartTimeMs;
    }

    public long getPositionInFirstPeriodMs() {
        return positionInFirstPeriodMs;
    }

    public List<TrackGroup> getTrackGroups(int renderer) {
        return trackGroups.get(renderer);
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        eventListeners.add(Pair.create(handler, eventListener));
    }

    /** Reads {@code uri} whole (or only opens it when {@code read} is false), telling the event listeners. */
    protected byte[] load(Uri uri, boolean read) throws IOException {
        LoadEventInfo info = new LoadEventInfo(uri);
        MediaLoadData data = new MediaLoadData();
        for (Pair<Handler, MediaSourceEventListener> l : eventListeners) {
            // Events always carry window index 0 and no period id; ExoPlayer's name the window and
            // period of the load.
            l.first.post(() -> l.second.onLoadStarted(0, null, info, data));
        }
        // The load runs on the calling thread until the body is read; ExoPlayer's sources load on
        // a Loader thread.
        try (InputStream in = dataSourceFactory.createDataSource().open(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; read && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            for (Pair<Handler, MediaSourceEventListener> l : eventListeners) {
                l.first.post(() -> l.second.onLoadCompleted(0, null, info, data));
            }
            return out.toByteArray();
        } catch (IOException e) {
            for (Pair<Handler, MediaSourceEventListener> l : eventListeners) {
                // A failed load is never reported as cancelled here, since this stub never cancels
                // one.
                l.first.post(() -> l.second.onLoadError(0, null, info, data, e, false));
            }
            throw e;
        }
    }

    protected String loadText(Uri uri) throws IOException {
        return new String(load(uri, true), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** An attribute of an XML tag (name="v") or HLS tag (NAME=v or NAME="v"); null when absent. */
    protected static String attr(String text, String name) {
        Matcher m = Pattern.compile("(?<![\\w-])" + name + "=(\"([^\"]*)\"|([^,\\s>/\"]*))").matcher(text);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(3);
    }

    protected static int intAttr(String text, String name) {
        String value = attr(text, name);
        return value == null || value.isEmpty() ? Format.NO_VALUE : (int) Long.parseLong(value.trim());
    }

    protected static float floatAttr(String text, String name) {
        String value = attr(text, name);
        if (value == null || value.isEmpty()) return Format.NO_VALUE;
        String[] parts = value.split("/");
        return parts.length == 2 ? Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]) : Float.parseFloat(value);
    }

    /**
     * Reads the XML manifest at the URI, whose root is {@code rootTag}, adds its track groups (see addXmlTrackGroups)
     * and returns the root tag with its attributes.
     */
    protected String readXmlManifest(String rootTag, String setTag, String trackTag, String... names) throws IOException {
        String xml = loadText(uri);
        Matcher root = Pattern.compile("<" + rootTag + "\\b[^>]*>").matcher(xml);
        if (!root.find()) throw new IOException("No " + rootTag + " in " + uri);
        addXmlTrackGroups(xml, setTag, trackTag, names);
        return root.group();
    }

    /**
     * Adds a track group per {@code setTag} element of {@code xml}, one format per {@code trackTag} in it; {@code names}
     * are the attribute names of type, id, bitrate, width, height, frame rate and language. Trick-play sets join the first
     * video group, as ExoPlayer does.
     */
    private void addXmlTrackGroups(String xml, String setTag, String trackTag, String... names) {
        Matcher sets = Pattern.compile("<" + setTag + "\\b([^>]*)>(.*?)</" + setTag + ">", Pattern.DOTALL).matcher(xml);
        List<Format> trickPlay = new ArrayList<>();
        while (sets.find()) {
            boolean trick = sets.group(2).contains("trickmode");
            Matcher tracks = Pattern.compile("<" + trackTag + "\\b([^>]*)>").matcher(sets.group(2));
            List<Format> formats = new ArrayList<>();
            String type = "";
            while (tracks.find()) {
                String a = tracks.group(1) + " " + sets.group(1);
                String mimeType = attr(a, "mimeType");
                if (type.isEmpty()) type = String.valueOf(attr(a, names[0]) != null ? attr(a, names[0]) : mimeType);
                formats.add(new Format(attr(a, names[1]), mimeType, intAttr(a, names[2]), intAttr(a, names[3]),
                        intAttr(a, names[4]), floatAttr(a, names[5]), 0, trick ? C.ROLE_FLAG_TRICK_PLAY : 0, attr(a, names[6])));
            }
            if (trick) {
                trickPlay.addAll(formats);
            } else if (!formats.isEmpty()) {
                int renderer = type.contains("video") ? 0 : type.contains("audio") ? 1 : 2;
                trackGroups.get(renderer).add(new TrackGroup(formats.toArray(new Format[0])));
            }
        }
        if (!trickPlay.isEmpty()) {
            List<TrackGroup> video = trackGroups.get(0);
            List<Format> merged = new ArrayList<>();
            for (int i = 0; !video.isEmpty() && i < video.get(0).length; i++) merged.add(video.get(0).getFormat(i));
            if (!video.isEmpty()) video.remove(0);
            merged.addAll(trickPlay);
            video.add(0, new TrackGroup(merged.toArray(new Format[0])));
        }
    }

    /** Media sources made from a DataSource.Factory, as ExoPlayer's factories are. */
    public abstract static class Factory<F extends Factory<F>> {
        protected final DataSource.Factory dataSourceFactory;

        protected Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** Nothing is decrypted here (nor decoded), so the DRM session manager is not used. */
        @SuppressWarnings("unchecked")
        public F setDrmSessionManager(DrmSessionManager drmSessionManager) {
            return (F) this;
        }
    }
}
