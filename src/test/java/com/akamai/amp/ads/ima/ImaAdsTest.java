/*
 * Tests the IMA ads manager against ad tags, ad media and HLS content written to a temporary
 * folder. Each test builds a manager through start or startServerSide, which wire it to a fresh
 * player container and record every ads callback and some player events as text in heard. Time is
 * advanced by idle or waitFor in 100 ms main-looper steps. Assertions compare seq, the recorded
 * names without playhead updates, with expected strings or regexes. The AsyncTask executor,
 * licence state and ad progress strategy are static, so they are set before and reset after each
 * test.
 */
package com.akamai.amp.ads.ima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.ads.ima.adprogress.AdProgressChecker;
import com.akamai.amp.ads.ima.adprogress.RepeatedAdProgressStrategy;
import com.akamai.amp.license.manager.AMPLicenseManager;
import com.akamai.amp.media.IPlayerEventsListener;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

// The ads manager is built and wired as RNAkamaiPlayerView does; ad tags, ad media and content are files the test writes.
// The licence request is held back (never run): the SDK lets playback go on while validation is incomplete.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImaAdsTest {

    /**
     * A fresh folder per test; ShadowMediaPlayer plays only media whose URI was registered from
     * it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The tail that every fully played ad produces in these tests, reused in several expected
     * sequences.
     */
    private static final String PLAYED_THROUGH = "onAdsTrackProgress:0 onAdsTrackProgress:1 onAdsTrackProgress:2 "
            + "onAdsTrackProgress:3 onAdsEnded onAdBreakEnded onResumeContentRequested";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by wire on each start; a CopyOnWriteArrayList because callbacks may add to it from
     * other threads while assertions read it.
     */
    private List<String> heard;
    private VideoPlayerContainer container;
    private AmpIMAManager ima;
    /**
     * Set only when the container reports the resource ready, so waitFor checks it for null.
     */
    private VideoPlayerView player;

    @Before
    public void holdLicenceRequest() {
        // The executor drops every task, so no AsyncTask runs during these tests.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    @After
    public void resetGate() {
        // Clears the static licence state and selected type and restores the DO_NOTHING strategy,
        // so a strategy set by one test does not carry into the next.
        AMPLicenseManager.flushLicense();
        AMPLicenseManager.licenseTypeSelected = AMPLicenseManager.LICENSE_TYPE.NONE;
        AdProgressChecker.setStrategy(RepeatedAdProgressStrategy.DO_NOTHING);
    }

    @Test
    public void prerollPausesContentPlaysThroughAdsPlayerHolderAndResumes() throws Exception {
        // One 4-second ad as a preroll before 60 seconds of content.
        start(url("vast.xml", vast(ad("a1", 4000))), content(60));
        waitFor(() -> heard.contains("onAdsStarted:a1"));
        assertTrue(player.isPaused());
        // Five seconds outlast the 4-second ad.
        idle(5000);
        assertTrue(heard.contains("onAdsPlayheadUpdate"));
        // A pause request may also be heard before initialisation or loading; after that the break
        // runs from start to end and content resumes.
        assertTrue(seq().matches("(onPauseContentRequested )?onAdsInitialized (onPauseContentRequested )?onAdsLoaded "
                + "onPauseContentRequested onAdBreakStarted onAdsStarted:a1 " + PLAYED_THROUGH));
        assertTrue(player.isPlaying());
    }

    @Test
    public void midrollAtItsCuePointAndPostrollAfterContentThenAllPlaybackCompleted() throws Exception {
        // A VMAP with a 2-second midroll at 5 s and a 2-second postroll at the end of 20 seconds
        // of content (two 10-second segments).
        start(url("vmap.xml", "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
                + adBreak("00:00:05", vast(ad("m1", 2000))) + adBreak("end", vast(ad("p1", 2000))) + "</vmap:VMAP>"),
                content(20));
        waitFor(() -> heard.contains("onAdsInitialized"));
        // At 4 s, before the 5 s cue point, the midroll must not be loaded yet.
        idle(4000);
        assertTrue(player.isPlaying());
        assertFalse(heard.contains("onAdsLoaded"));
        // At 12 s the midroll has played and content is past the cue point.
        idle(8000);
        assertTrue(seq().endsWith("onAdsLoaded onPauseContentRequested onAdBreakStarted onAdsStarted:m1 " + PLAYED_THROUGH));
        assertTrue(player.isPlaying() && player.getCurrentStreamPosition() >= 5);
        // Clearing here leaves only what follows: the end of content and the postroll.
        heard.clear();
        // Sixteen more seconds cover the rest of the content and the 2-second postroll.
        idle(16000);
        // VPV's own event 28 at the content's end (its AdsCount is the midroll's) comes before the postroll
        assertTrue(seq().matches("event:2 (event:28 )?onAdsLoaded onPauseContentRequested onAdBreakStarted "
                + "onAdsStarted:p1 .* onAdsEnded onAdBreakEnded event:28 onResumeContentRequested"));
    }

    @Test
    public void adErrorsReachListenersAndContentPlays() throws Exception {
        // Three ad tags, each start rewiring a fresh manager: a file that does not exist, a
        // wrapper with no inline ad, and an inline ad whose media is not registered.
        start(new File(folder.getRoot(), "missing.xml").toURI().toString(), content(60));
        waitFor(() -> seq().contains("onAdsError"));
        assertTrue(seq().matches("(onPauseContentRequested )?onAdsError:AdError: Ad tag file:.*missing.xml can't be read: "
                + "java.io.FileNotFoundException.*"));
        idle(1000);
        assertTrue(player.isPlaying());

        start(url("empty.xml", vast("<Ad id=\"w\"><Wrapper><VASTAdTagURI>x</VASTAdTagURI></Wrapper></Ad>")), content(60));
        waitFor(() -> seq().contains("onAdsError"));
        assertTrue(seq().endsWith("empty.xml holds no linear ad"));

        // gone.mp4 was never registered with ShadowMediaPlayer; the expected sequence is an error
        // after loading, then content resumes.
        start(url("unplayable.xml", vast(ad("u1", 3000).replace("u1.mp4", "gone.mp4"))), content(60));
        waitFor(() -> heard.contains("onResumeContentRequested"));
        assertTrue(seq().matches(".*onAdsInitialized (onPauseContentRequested )?onAdsLoaded onPauseContentRequested "
                + "onAdsError:AdError: Ad u1 can't be played from .*gone.mp4 onResumeContentRequested"));
        idle(1000);
        assertTrue(player.isPlaying());
    }

    @Test
    public void noAdEventWithinTenSecondsResumesContent() throws Exception {
        // Nothing accepts or answers on this socket, so the ad tag request stays pending.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            start("http://127.0.0.1:" + silent.getLocalPort() + "/vast.xml", content(60));
            // At 9 s content is still held paused; by 10.1 s the ten-second limit has passed and
            // content plays with no other event heard.
            idle(9000);
            assertTrue(player.isPaused());
            idle(1100);
            assertTrue(player.isPlaying());
            assertEquals("onPauseContentRequested", seq());
        }
    }

    @Test
    public void pauseResumeAndSkipOfAnAdAndHostPauseResume() throws Exception {
        // A 6-second ad followed by a 2-second one.
        start(url("vast.xml", vast(ad("a1", 6000), ad("a2", 2000))), content(60));
        waitFor(() -> heard.contains("onAdsStarted:a1"));
        idle(1000);
        heard.clear();
        ima.pauseAd();
        // Playhead at the moment of pausing; two idle seconds must leave it unchanged.
        double at = ima.getManager().getAdProgressInfo().getCurrentTime();
        idle(2000);
        assertEquals(at, ima.getManager().getAdProgressInfo().getCurrentTime(), 0);
        ima.resumeAd();
        idle(1000);
        assertTrue(ima.getManager().getAdProgressInfo().getCurrentTime() > at);
        // Pausing and resuming the manager itself, as the host does, adds a second paused and
        // resumed pair.
        ima.onPause();
        idle(500);
        ima.onResume(true);
        idle(500);
        // Exactly one progress tick falls in the second of resumed play.
        assertEquals("onAdsPaused onAdsResumed onAdsTrackProgress:0 onAdsPaused onAdsResumed", seq());
        heard.clear();
        ((AdsManager) ima.getManager()).skip();
        idle(3000);
        assertEquals("onAdSkipped onAdsTrackProgress:3 onAdsEnded onAdsLoaded onAdsStarted:a2 " + PLAYED_THROUGH, seq());
        assertTrue(player.isPlaying());
    }

    @Test
    public void daiStreamLoadsReportsAdBreaksPassesId3AndFallsBackOnError() throws Exception {
        // Empty segments for content; the third holds an ID3 tag with the given text.
        file("seg0.ts", new byte[0]);
        file("seg1.ts", new byte[0]);
        file("seg2.ts", id3("dai-ad-1"));
        // A 30-second stream with a 10-second break marked by CUE-OUT after the first segment and
        // CUE-IN after the second.
        String stream = url("dai.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nseg0.ts\n#EXT-X-CUE-OUT:10\n"
                + "#EXTINF:10.0,\nseg1.ts\n#EXT-X-CUE-IN\n#EXTINF:10.0,\nseg2.ts\n#EXT-X-ENDLIST\n");
        // With a null fallback the stream itself is expected to play.
        startServerSide(null).playWithServerAds(stream);
        waitFor(() -> player != null && player.isPlaying());
        assertEquals(stream, player.getMediaResource().getUrl());
        // Only initialisation until 9 s; by 11 s the break starting at 10 s is reported (twice),
        // and by 21 s it has ended.
        idle(9000);
        assertEquals("onAdsInitialized", seq());
        idle(2000);
        assertEquals("onAdsInitialized onAdBreakStarted onAdBreakStarted", seq());
        idle(10000);
        assertEquals("onAdsInitialized onAdBreakStarted onAdBreakStarted onAdsEnded onAdBreakEnded onAdBreakEnded", seq());
        // The text of seg2's ID3 tag should appear in the AMP log.
        assertTrue(ShadowLog.getLogsForTag("AMP").stream().anyMatch(l -> l.msg.equals("AMP/IMAAdsPlugin: Tag:dai-ad-1")));

        String fallback = content(30).toURI().toString();
        // A base and path of a stream that does not exist: the error is reported and the fallback
        // URL plays instead.
        startServerSide(fallback).playWithServerAds(folder.getRoot().toURI() + "missing", "stream.m3u8");
        waitFor(() -> player != null && player.isPlaying());
        assertTrue(seq().matches("onAdsError:AdError: Stream file:.*missing/stream.m3u8 can't be read: .*"));
        assertEquals(fallback, player.getMediaResource().getUrl());
    }

    @Test
    public void repeatedAdProgressTriggersTheChosenStrategy() throws Exception {
        // 4-second ad media whose playback stalls at 1 s for 20 s, so ad progress keeps reporting
        // the same position.
        ShadowMediaPlayer.MediaInfo stalls = new ShadowMediaPlayer.MediaInfo(4000, 0);
        stalls.scheduleBufferUnderrunAtOffset(1000, 20000);
        String stalling = ad("s1", 4000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder.getRoot(), "s1.mp4").toURI().toString()), stalls);
        // Under SIGNAL_ERROR the stuck ad ends in an ad error, heard between 7 and 9.5 s, after
        // which content plays.
        AdProgressChecker.setStrategy(RepeatedAdProgressStrategy.SIGNAL_ERROR);
        start(url("vast.xml", vast(stalling)), content(60));
        waitFor(() -> heard.contains("onAdsStarted:s1"));
        idle(7000);
        assertFalse(seq().contains("onAdsError"));
        idle(2500);
        assertTrue(heard.contains("onAdsError:The ad 's1' has been stuck on the AD_PROGRESS at second 1.000000 of 4.000000 "
                + "more than 30 times, out of the 30 allowed"));
        assertTrue(player.isPlaying());

        // The same stalling ad under PAUSE_AND_RESUME_AD is paused and resumed instead.
        AdProgressChecker.setStrategy(RepeatedAdProgressStrategy.PAUSE_AND_RESUME_AD);
        start(url("vast2.xml", vast(stalling)), content(60));
        waitFor(() -> heard.contains("onAdsStarted:s1"));
        idle(9500);
        assertTrue(seq().contains("onAdsPaused onAdsResumed"));
    }

    /** Builds the manager as RNAkamaiPlayerView.setupPlayerView/onResourceReady do, and plays the content. */
    private void start(String adTagUrl, File content) {
        // A client-side manager with default IMA SDK settings, a 2-second VAST timeout and a
        // 3-second media load timeout.
        AmpIMAManager manager = IMA.create(app).withImaSdkSettings(ImaSdkFactory.getInstance().createImaSdkSettings())
                .buildClientSideManager();
        manager.setVastTimeout(2000);
        manager.setLoadVideoTimeout(3000);
        wire(manager);
        // Preloading and the tag are set before the content is prepared; onResourceReady then
        // starts playback.
        ima.enableAdPreloading();
        ima.setAdsUrl(adTagUrl);
        container.prepareResource(content.toURI().toString());
    }

    private ServerSideAdsHandler startServerSide(String fallbackUrl) {
        // The server-side handler goes through the same wiring; fallbackUrl may be null.
        return wire(new ServerSideAdsHandler(app, fallbackUrl, false, ImaSdkFactory.getInstance().createImaSdkSettings()));
    }

    /**
     * Replaces heard, player, container and ima together, so after a second start in one test the
     * earlier manager's callbacks still write to the old list.
     */
    private <T extends AmpIMAManager> T wire(T manager) {
        heard = new CopyOnWriteArrayList<>();
        player = null;
        container = new VideoPlayerContainer(app);
        container.setApiKey("unknown-key");
        ima = manager;
        ima.setVideoPlayerContainer(container);
        ima.addEventsListener(recorder(IAdsComponentListener.class));
        container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            @Override
            public void onVideoPlayerCreated() {
            }

            @Override
            public void onResourceReady(MediaResource mediaResource) {
                // The player is recorded, listened to, given the content timeline and ima as
                // timeline listener, and handed to ima before play starts.
                player = container.getVideoPlayer();
                player.addEventsListener(recorder(IPlayerEventsListener.class));
                player.useContentTimeline(true);
                player.setTimelineListener(ima);
                ima.setVideoPlayerView(player);
                player.play(mediaResource);
            }

            @Override
            public void onResourceError(ErrorType errorType, Exception e) {
            }
        });
        return manager;
    }

    /** Records ads callbacks with their text, code or ad id (playhead and loaded by name), and player events 2, 28. */
    private <T> T recorder(Class<T> type) {
        // Captures the current list, so this recorder keeps writing there even after a later wire
        // replaces heard.
        List<String> log = heard;
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            // equals and hashCode work by identity and toString returns "recorder".
            if (method.getDeclaringClass() == Object.class) {
                return name.equals("equals") ? (Object) (proxy == args[0])
                        : name.equals("hashCode") ? (Object) System.identityHashCode(proxy) : "recorder";
            }
            // Playhead and loaded callbacks are logged by name only; for the others the first
            // argument is appended.
            Object arg = args == null || name.matches("onAdsPlayheadUpdate|onAdsLoaded") ? null : args[0];
            if (name.equals("onPlayerEvent")) {
                // Only player events 2 and 28 are kept; other player events and all extended
                // events are dropped.
                if (arg.equals(2) || arg.equals(28)) {
                    log.add("event:" + arg);
                }
            } else if (!name.equals("onPlayerExtendedEvent")) {
                // AdsInfo arguments are shown by ad id, e.g. onAdsStarted:a1.
                log.add(name + (arg == null ? "" : ":" + (arg instanceof AdsInfo ? ((AdsInfo) arg).adId : arg)));
            }
            // Methods returning boolean get true and all others null.
            return method.getReturnType() == boolean.class ? true : null;
        }));
    }

    private File content(int seconds) throws IOException {
        // seconds / 10 segments of 10 s each, all empty files: content(60) lists six and
        // content(20) two; leftover seconds are dropped.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < seconds / 10; i++) {
            playlist.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
            file("seg" + i + ".ts", new byte[0]);
        }
        return file("content.m3u8", playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An inline linear ad whose media file the device holds (its duration registered with the media player). */
    private String ad(String id, int durationMs) {
        // The media URI is registered with ShadowMediaPlayer with the ad's duration, so the player
        // can play it without real media.
        String media = new File(folder.getRoot(), id + ".mp4").toURI().toString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // Duration is written as 00:00:0 plus whole seconds, e.g. 00:00:04 for 4000 ms, which fits
        // durations of 1 to 9 seconds.
        return "<Ad id=\"" + id + "\"><InLine><AdTitle>" + id + "</AdTitle><Creatives><Creative><Linear><Duration>00:00:0"
                + durationMs / 1000 + "</Duration><MediaFiles><MediaFile type=\"video/mp4\">" + media
                + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>";
    }

    private static String adBreak(String timeOffset, String vast) {
        // Wraps a VAST document inline in a linear VMAP break at the given offset, such as
        // 00:00:05 or end.
        return "<vmap:AdBreak timeOffset=\"" + timeOffset + "\" breakType=\"linear\"><vmap:AdSource><vmap:VASTAdData>" + vast
                + "</vmap:VASTAdData></vmap:AdSource></vmap:AdBreak>";
    }

    /** An ID3v2.4 tag with one TXXX frame (UTF-8, no description). */
    private static byte[] id3(String text) {
        // Frame body: two leading bytes, then the text.
        byte[] body = ("\3\0" + text).getBytes(StandardCharsets.UTF_8);
        // A 10-byte tag header (ID3, three header bytes, size 10 + body), then a 10-byte frame
        // header (TXXX, body size, two zero bytes), then the body, 20 + body bytes in all; for
        // dai-ad-1 the body is 10 bytes and the buffer 30.
        return ByteBuffer.allocate(20 + body.length).put("ID3".getBytes(StandardCharsets.US_ASCII)).put(new byte[]{4, 0, 0})
                .putInt(10 + body.length).put("TXXX".getBytes(StandardCharsets.US_ASCII)).putInt(body.length)
                .putShort((short) 0).put(body).array();
    }

    private static String vast(String... ads) {
        return "<VAST version=\"3.0\">" + String.join("", ads) + "</VAST>";
    }

    private String url(String name, String text) throws IOException {
        // Writes the text into the folder and returns the file's file: URI.
        return file(name, text.getBytes(StandardCharsets.UTF_8)).toURI().toString();
    }

    /** What was heard, playhead updates left out. */
    private String seq() {
        return heard.stream().filter(h -> !h.equals("onAdsPlayheadUpdate")).collect(Collectors.joining(" "));
    }

    private File file(String name, byte[] bytes) throws IOException {
        return Files.write(new File(folder.getRoot(), name).toPath(), bytes).toFile();
    }

    /** Runs the main looper until the condition holds; the ad tag is read on another thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms real sleep and 100 ms looper time, about 5 s real and 50 s
        // simulated; the assertion then fails if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long ms) {
        // Advances in 100 ms steps, rounding up: idle(1100) runs 11 steps and idle(50) runs one.
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
