/*
 * Plays streams through ExoWrapper under Robolectric, writing HLS playlists, segments and captions
 * into a per-test temporary folder, or serving them over a loopback HttpServer when request
 * headers must be seen. Simulated time passes only in idle(), which runs the main looper for the
 * given milliseconds. setUp gives the wrapper a listener that appends every playback state as an
 * Integer and every error as an ExoPlaybackException to events, in order; tearDown destroys the
 * wrapper and stops any server. The MediaDrm shadow reports Widevine as the only supported scheme.
 */
package com.akamai.amp.media.exowrapper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaDrm;

import com.akamai.amp.cmcd.CMCDProxy;
import com.akamai.amp.exoplayer2.C;
import com.akamai.amp.exoplayer2.ExoPlaybackException;
import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.SimpleExoPlayer;
import com.akamai.amp.exoplayer2.drm.DefaultDrmSessionManager;
import com.akamai.amp.exoplayer2.drm.DrmSessionManager;
import com.akamai.amp.exoplayer2.drm.HttpMediaDrmCallback;
import com.akamai.amp.exoplayer2.source.BehindLiveWindowException;
import com.akamai.amp.exoplayer2.text.TextOutput;
import com.akamai.amp.id3.ID3TagData;
import com.akamai.amp.id3.ID3TagEventListener;
import com.akamai.amp.id3tags.AmpID3TagsManager;
import com.akamai.amp.id3tags.NativeID3TagExtractor;
import com.akamai.amp.id3tags.Serialization;
import com.akamai.amp.license.manager.AMPLicenseManager;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.exowrapper2.drm.DrmHandler;
import com.akamai.amp.utils.LogManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

// ExoWrapper on the engine stand-in, with streams the test writes as files (or serves on loopback).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ExoWrapperTest.WidevineOnlyMediaDrm.class)
public class ExoWrapperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private ExoWrapper exo;
    private HttpServer server;

    /**
     * Replaces MediaDrm's static support check for every test in this class; any UUID other than
     * Widevine's is reported unsupported.
     */
    @Implements(MediaDrm.class)
    public static class WidevineOnlyMediaDrm {
        @Implementation
        protected static boolean isCryptoSchemeSupported(UUID uuid) {
            return C.WIDEVINE_UUID.equals(uuid);
        }
    }

    @Before
    public void setUp() {
        exo = new ExoWrapper(context, new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                events.add(state);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                events.add(error);
            }
        }, UUID.randomUUID());
        exo.setVideoPlayerContainer(new VideoPlayerContainer(context));
    }

    @After
    public void tearDown() {
        exo.onDestroy();
        if (server != null) server.stop(0);
    }

    /**
     * Returns a file: URI, so relative entries in a playlist written here resolve to sibling files
     * in the same folder.
     */
    private String file(String name, byte[] content) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), content);
        return file.toURI().toString();
    }

    /** A media playlist of 4 s segments (each an ID3 tag naming it), live unless it ends. */
    private String mediaPlaylist(String name, int first, int segments, boolean ends) throws Exception {
        // The date-time's last seconds digit is first, so window starts differ by first seconds;
        // only first values below 10 form a valid time, and the tests use 0 and 3.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:" + first
                + "\n#EXT-X-PROGRAM-DATE-TIME:2024-01-01T00:00:0" + first + "Z\n");
        for (int i = first; i < first + segments; i++) {
            // Each segment is just an ID3 tag naming it, so rewriting the playlist with a later
            // first rewrites overlapping segments with the same bytes.
            file("s" + i + ".ts", id3("segment " + i));
            playlist.append("#EXTINF:4.0,\ns").append(i).append(".ts\n");
        }
        return file(name, (playlist + (ends ? "#EXT-X-ENDLIST\n" : "")).getBytes());
    }

    /**
     * Three variants share one media playlist, so every quality level plays the same 12 s of
     * segments; the I-frame playlist is never written and must stay out of the quality levels.
     */
    private String master() throws Exception {
        mediaPlaylist("media.m3u8", 0, 3, true);
        return file("master.m3u8", ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=500000,RESOLUTION=640x360\nmedia.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1000000,RESOLUTION=960x540\nmedia.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\nmedia.m3u8\n"
                + "#EXT-X-I-FRAME-STREAM-INF:BANDWIDTH=100000,URI=\"iframes.m3u8\"\n").getBytes());
    }

    /** An ID3v2.4 tag with one TXXX frame holding {@code text}. */
    private static byte[] id3(String text) {
        byte[] value = text.getBytes(StandardCharsets.UTF_8);
        int frame = value.length + 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Tag header: ID3, version 4.0, no flags, then a four-byte size of which only the last
        // byte is set, so frame plus 10 must stay below 128. For "segment 0" the 9-byte text gives
        // frame 11 and tag size 21, and the array is 10 + 21 = 31 bytes.
        out.write(new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, (byte) (frame + 10)}, 0, 10);
        // Frame header TXXX, size frame and two flag bytes, then encoding byte 3 for UTF-8 and a 0
        // that ends the empty description, which is why frame is the text length plus 2.
        out.write(new byte[]{'T', 'X', 'X', 'X', 0, 0, 0, (byte) frame, 0, 0, 3, 0}, 0, 12);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void play(String url) {
        exo.play(new MediaResource(url, null), -1);
        idle(0);
    }

    @Test
    public void sourceForEachUrlAndReplayFromTheStart() throws Exception {
        String[][] protocols = {{"a.m3u8?x=1", "HLS"}, {"b.mpd", "MPEG-DASH"}, {"c.ism/manifest", "Smooth"},
                {"d.ism/manifest(format=mpd-time-csf)", "MPEG-DASH"}, {"e.mp4", "PMD"}};
        for (String[] protocol : protocols) {
            // The protocol is judged from the URL alone, read right after play without idling; the
            // .ism URL with format=mpd-time-csf counts as MPEG-DASH.
            exo.play(new MediaResource("file:///media/" + protocol[0], null), -1);
            assertEquals(protocol[1], exo.getProtocol());
        }
        // The stream is three 4 s segments, 12 s in all; starting at 10 and idling 2000 ms runs it
        // to the end.
        exo.play(new MediaResource(master(), null), 10);
        idle(2000);
        assertEquals(Player.STATE_ENDED, exo.getPlaybackState());
        exo.stop();
        // After stop, a new play with -1 starts at 0, not at the ended position.
        play(master());
        assertEquals(Player.STATE_READY, exo.getPlaybackState());
        assertEquals(0, exo.getCurrentPositionMillis());
    }

    @Test
    public void liveWindowAndFallingBehindIt() throws Exception {
        String url = mediaPlaylist("live.m3u8", 0, 4, false);
        play(url);
        assertTrue(exo.isLive());
        // The window start is in seconds, taken from the playlist's program date-time.
        assertEquals(1704067200, exo.getWindowStartTime());
        assertEquals(4000, exo.getCurrentPositionMillis());
        exo.pause();
        // While paused at 4000 ms the playlist is rewritten to start at segment 3, so after a
        // reload the paused position lies before the window.
        mediaPlaylist("live.m3u8", 3, 4, false);
        idle(4000);
        // The error sits fourth from the end because the wrapper recovers with three states after
        // it: IDLE, BUFFERING, READY.
        ExoPlaybackException error = (ExoPlaybackException) events.get(events.size() - 4);
        assertTrue(error.getSourceException() instanceof BehindLiveWindowException);
        assertEquals(List.of(Player.STATE_IDLE, Player.STATE_BUFFERING, Player.STATE_READY),
                events.subList(events.size() - 3, events.size()));
        assertEquals(4000, exo.getCurrentPositionMillis());
        // Three seconds later than before, because the new playlist was written with first 3.
        assertEquals(1704067203, exo.getWindowStartTime());
    }

    @Test
    public void withClientDataPlayAgainAfterStopAndNoTopBitrateBeforeTracks() throws Exception {
        exo.setVideoPlayerContainer(new VideoPlayerContainer(context) {
            @Override
            public boolean isCMCDEnabled() {
                return true;
            }
        });
        // Asks for the top bitrate before any tracks exist; the test requires that this and the
        // stop and replay cycle still end READY.
        exo.updateCMCD("tb");
        play(master());
        exo.stop();
        play(master());
        assertEquals(Player.STATE_READY, exo.getPlaybackState());
    }

    @Test
    public void withLoggingTheInternalListenerIsAddedOnceAndCaptionsWrapTheSourceOnce() throws Exception {
        // Nothing here turns logging on, so the test relies on it being on already.
        assertTrue(LogManager.isLogEnabled());
        String english = file("en.vtt", "WEBVTT\n\n00:00.000 --> 00:05.000\nHello\n".getBytes());
        exo.sideload(List.of(new SideloadedCaptionsData("text/vtt", english)));
        play(master());
        // Reflection reads the player's private listener list; after play exactly one listener is
        // of a class named PlayerEventListener.
        Field listeners = SimpleExoPlayer.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(exo.getPlayer())).stream()
                .filter(listener -> listener.getClass().getSimpleName().equals("PlayerEventListener")).count());
        Field field = ExoWrapper.class.getDeclaredField("mediaSource");
        field.setAccessible(true);
        // The source as built by play; a seek must keep this same object rather than wrap the
        // captions around it again.
        Object source = field.get(exo);
        exo.seekToSeconds(4);
        idle(0);
        assertSame(source, field.get(exo));
    }

    @Test
    public void sideloadedCaptionsAreNamedSelectedAndCleared() throws Exception {
        String english = file("en.vtt", "WEBVTT\n\n00:00.000 --> 00:05.000\nHello\n".getBytes());
        String french = file("fr.vtt", "WEBVTT\n\n00:00.000 --> 00:05.000\nBonjour\n\n00:05.000 --> 00:10.000\nSalut\n".getBytes());
        exo.sideload(List.of(new SideloadedCaptionsData("text/vtt", english, "main", "en"),
                new SideloadedCaptionsData("text/vtt", french, "alt", "fr")));
        List<String> shown = new ArrayList<>();
        // Logs the first cue's text on each update, or an empty string when cues are cleared.
        TextOutput output = cues -> shown.add(cues.isEmpty() ? "" : cues.get(0).text.toString());
        exo.setTextRendererOutput(output);
        play(master());
        // Data tracks are labelled "language, id:identifier" in the order they were sideloaded.
        assertEquals(List.of("en, id:main", "fr, id:alt"), new ArrayList<>(exo.getDataTracks().values()));

        exo.setTrackIndexes(1, 0);
        exo.setTrackIndexes(2, 0);
        // Of the two selections, only the second puts a cue into shown, and it is the first French
        // cue.
        assertEquals(List.of("Bonjour"), shown);
        // getThumbnail(1000) returns the selected track's cues at that time, here the French cue
        // spanning the first 5 s.
        assertEquals("Bonjour", exo.getThumbnail(1000).get(0).text.toString());
        exo.clearTextOutput(output);
        // Idling past 5 s reaches the Salut cue, yet shown gains nothing once the output is
        // cleared.
        idle(5000);
        assertEquals(List.of("Bonjour"), shown);
    }

    @Test
    public void qualityLevelsLeaveTrickPlayOutAndFollowTheMaxBitrate() throws Exception {
        play(master());
        List<Integer> bitrates = new ArrayList<>();
        for (QualityLevel level : exo.getQualityLevels()) bitrates.add(level.getBitrateInBitsPerSecond());
        // Ascending by bitrate, with the 100000 I-frame variant left out.
        assertEquals(List.of(500000, 1000000, 2000000), bitrates);
        assertEquals(2000000, exo.getCurrentBitrate());
        exo.setQualityLevel(0);
        assertEquals(500000, exo.getCurrentBitrate());
        exo.setQualityLevel(-1);
        assertEquals(2000000, exo.getCurrentBitrate());
        // The cap takes effect on the next play: the highest variant not above 1500000 is 1000000.
        exo.setMaxBitrate(1500000);
        exo.stop();
        play(master());
        assertEquals(1000000, exo.getCurrentBitrate());
    }

    @Test
    public void drmSessionManagerFromTheIntentExtras() {
        Intent intent = new Intent();
        // With no DRM extras the handler returns the shared dummy manager.
        assertSame(DrmSessionManager.getDummyDrmSessionManager(), new DrmHandler(context, intent).getDRMSessionManager(null));
        // Key request properties come as name, value pairs, so {token, abc} becomes token mapped
        // to abc.
        intent.putExtra("drm_scheme", "widevine").putExtra("drm_license_url", "https://licence.test/wv")
                .putExtra("drm_key_request_properties", new String[]{"token", "abc"}).putExtra("drm_multi_session", true);
        DefaultDrmSessionManager manager = (DefaultDrmSessionManager) new DrmHandler(context, intent).getDRMSessionManager(null);
        assertEquals(C.WIDEVINE_UUID, manager.uuid);
        assertTrue(manager.multiSession);
        HttpMediaDrmCallback callback = (HttpMediaDrmCallback) manager.callback;
        assertEquals("https://licence.test/wv", callback.defaultLicenseUrl);
        assertEquals("abc", callback.keyRequestProperties.get("token"));
        // playready gives null here, under a shadow that reports only Widevine as supported, while
        // an unknown scheme name below falls back to the dummy manager.
        assertNull(new DrmHandler(context, intent.putExtra("drm_scheme", "playready")).getDRMSessionManager(null));
        DrmHandler unknown = new DrmHandler(context, intent.putExtra("drm_scheme", "no-such-scheme"));
        assertSame(DrmSessionManager.getDummyDrmSessionManager(), unknown.getDRMSessionManager(null));
    }

    @Test
    public void cmcdValuesGoWithEachRequest() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Logs the three CMCD headers of each request in Session, Object, Request order, then
        // serves the file named by the request path from the temp folder.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestHeaders().getFirst("CMCD-Session") + " "
                    + exchange.getRequestHeaders().getFirst("CMCD-Object") + " "
                    + exchange.getRequestHeaders().getFirst("CMCD-Request"));
            byte[] body = Files.readAllBytes(new File(folder.getRoot(), exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        mediaPlaylist("media.m3u8", 0, 3, true);
        UUID session = UUID.randomUUID();
        // A separate CMCDProxy whose values still appear on the wrapper's requests, so the data it
        // sets is shared between instances.
        CMCDProxy cmcd = new CMCDProxy();
        cmcd.updateSessionId(session);
        cmcd.updateStreamFormat("HLS");
        cmcd.updateStreamType(false);
        cmcd.updateTopBitrate(2000);
        cmcd.updateEncodedBitrate(1500L);
        cmcd.updatePlaybackRate(1f, true);
        play("http://127.0.0.1:" + server.getAddress().getPort() + "/media.m3u8");
        // Clearing before the seek means later requests, the last one logged among them, carry
        // none of the three headers; eight seconds lands in segment s2, which needs a new request.
        cmcd.clearAllData();
        exo.seekToSeconds(8);
        idle(0);
        // The first request, for the playlist, carries the session values in CMCD-Session, the top
        // bitrate in CMCD-Object and the encoded bitrate in CMCD-Request.
        assertEquals("st=v,sid=" + session + ",sf=h,pr=0 tb=2000 br=1500", requests.get(0));
        assertEquals("null null null", requests.get(requests.size() - 1));
    }

    @Test
    public void id3TagsReachTheListenersWithTheirPosition() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { }); // the licence request is never answered
        VideoPlayerContainer container = new VideoPlayerContainer(context);
        // An unknown key sends a licence request whose AsyncTask the override drops, and playback
        // still goes on without an answer.
        container.setApiKey("unknown-key");
        container.prepareResource(master());
        VideoPlayerView player = container.getVideoPlayer();
        List<String> tags = new ArrayList<>();
        // This listener removes itself while the first tag is dispatched; the second listener must
        // still get every tag.
        player.addId3TagsEventListener(new ID3TagEventListener() { // leaves at its first tag
            public boolean onFoundID3TagData(ID3TagData tag) {
                player.removeId3TagsEventListener(this);
                return true;
            }
        });
        player.addId3TagsEventListener(tag -> tags.add(tag.getText() + " @" + tag.getStartTime()));
        try {
            player.play(new MediaResource(master(), null), 0);
            // 4100 ms covers segment 0 at 0 ms and segment 1 starting at 4000 ms.
            idle(4100);
            AmpID3TagsManager manager = new AmpID3TagsManager();
            manager.setVideoPlayerView(player);
            manager.setVideoPlayerView(null); // its listeners stay on the player
            // Reporting progress on s0.ts again must not deliver segment 0's tag a second time.
            player.onSegmentProgress("s0.ts", 0);
            idle(0);
        } finally {
            // Resets the static licence state so tests that run later see no licence type.
            player.onDestroy();
            AMPLicenseManager.flushLicense();
            AMPLicenseManager.licenseTypeSelected = AMPLicenseManager.LICENSE_TYPE.NONE;
        }
        assertEquals(List.of("segment 0 @0", "segment 1 @4000"), tags);

        byte[] segment = new byte[300];
        byte[] tag = id3("ad break");
        // The tag sits at offset 50 inside 300 zero bytes, so the extractor must find it away from
        // the start of the buffer.
        System.arraycopy(tag, 0, segment, 50, tag.length);
        ByteBuffer buffer = ByteBuffer.allocateDirect(segment.length).put(segment);
        assertEquals("ad break", Serialization.Deserialize(new NativeID3TagExtractor().parse(buffer), 0, "s0.ts").getText());
    }
}
