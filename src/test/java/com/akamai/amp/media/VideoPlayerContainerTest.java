package com.akamai.amp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.akamai.amp.captioning.AmpCaptionComponent;
import com.akamai.amp.license.manager.AMPLicenseManager;
import com.akamai.amp.license.manager.LicenseGetTask;
import com.akamai.amp.license.manager.OnLicenseTaskCompleted;
import com.akamai.amp.media.elements.AMPFeedLoader;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.media.exowrapper2.SideloadedCaptionsData;
import com.akamai.amp.tracker.DoGetTask;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Played as the app plays: an API key on the container, whose licence request is held and never sent (validation
// stays incomplete, which the SDK lets play), prepareResource, and play from onResourceReady. Streams are local files
// or a loopback server; beacons are held and read, not sent.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerContainerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<AsyncTask<?, ?, ?>> held = new ArrayList<>();
    private final List<Integer> events = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    /**
     * Runs on the player after the events listener is added and before play; tests replace it to
     * set up captions, thumbnails or the surface.
     */
    private Consumer<VideoPlayerView> beforePlay = player -> { };
    private Activity activity;
    private VideoPlayerContainer container;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Every AsyncTask comes through here. The task is the runnable's enclosing instance, read
        // from the synthetic outer field.
        ShadowPausedAsyncTask.overrideExecutor(runnable -> {
            AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field(runnable, runnable.getClass(), "this$0");
            // Feed loads run on a real thread so a feed URL can resolve. Every other task, such as
            // the licence request and the beacons, is held unrun for tests to read or finish by
            // hand.
            if (task instanceof AMPFeedLoader) new Thread(runnable).start(); else held.add(task);
        });
        // Three 4 s segments make a 12 s stream, the duration checked in the first test.
        write("media.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4,\ns.ts\n#EXTINF:4,\ns.ts\n#EXTINF:4,\ns.ts\n#EXT-X-ENDLIST\n");
        // Two variants over the same media playlist give two quality levels, with the 1280x720 one
        // at index 1.
        write("master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nmedia.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\nmedia.m3u8\n");
        write("s.ts", "");
        // Port 0 takes any free loopback port; http() reads the real one back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/feed.json", exchange -> {
            // The feed's media content points at the local master playlist, so a feed URL ends in
            // the same file stream.
            byte[] body = ("{\"channel\":{\"item\":{\"media-group\":{\"media-content\":[{\"@attributes\":"
                    + "{\"type\":\"application/x-mpegURL\",\"url\":\"" + file("master.m3u8") + "\"}}]}}}}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/licence", exchange -> {
            // The licence endpoint always refuses: 403 with no response body.
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new VideoPlayerContainer(activity);
        activity.setContentView(container);
        container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            public void onVideoPlayerCreated() {
                calls.add("created");
            }

            public void onResourceReady(MediaResource mediaResource) {
                calls.add("ready " + mediaResource.getUrl());
                VideoPlayerView player = container.getVideoPlayer();
                player.addEventsListener(new IPlayerEventsListener() {
                    public boolean onPlayerEvent(int eventType) {
                        // Always true, so this listener never reports an event as unhandled.
                        return events.add(eventType);
                    }

                    public boolean onPlayerExtendedEvent(int eventType, int data1, int data2) {
                        return true;
                    }
                });
                beforePlay.accept(player);
                // Play starts from the ready callback, as an app would, so the listener above sees
                // events from the first one.
                player.play(mediaResource, 0);
            }

            public void onResourceError(ErrorType errorType, Exception e) {
                calls.add("error " + errorType);
            }
        });
        container.setApiKey("unknown-key");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Licence state is static and outlives the test; both fields are reset so later tests and
        // classes start from NONE.
        AMPLicenseManager.flushLicense();
        AMPLicenseManager.licenseTypeSelected = AMPLicenseManager.LICENSE_TYPE.NONE;
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes());
    }

    private String file(String name) {
        return new File(folder.getRoot(), name).toURI().toString();
    }

    private String http(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private VideoPlayerView playStream() {
        container.prepareResource(file("master.m3u8"));
        // Runs the posted work so onResourceReady, and with it play, has happened before the
        // player is returned.
        idle(0);
        return container.getVideoPlayer();
    }

    private int lastEvent() {
        // Throws when no event has been recorded.
        return events.get(events.size() - 1);
    }

    /**
     * Looks only at fields declared on exactly this type, not on its superclasses; reflection
     * failures become assertion errors.
     */
    private static Object field(Object target, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void playsStreamWithControlsUntilAllComplete() {
        VideoPlayerView player = playStream();
        assertEquals(List.of("created", "ready " + file("master.m3u8")), calls);
        assertEquals(List.of(9, 22, 14, 5, 6, 3), events.subList(0, 6));

        // Three seconds of playback move the position from 0 to 3.
        idle(3);
        assertEquals(0, lastEvent());
        assertEquals(3, player.getCurrentStreamPosition());
        assertEquals(12, player.getStreamDuration());
        assertTrue(player.isPlaying());

        events.clear();
        player.pause();
        assertTrue(player.isPaused());
        player.resume();
        // 13 lies past the 12 s duration and -1 before the start. Each adds exactly one event, in
        // this order, and nothing else.
        player.seek(13);
        player.seek(-1);
        assertEquals(List.of(16, 15), events);
        player.seek(10);
        idle(0);
        assertEquals(10, player.getCurrentStreamPosition());
        assertTrue(events.indexOf(19) < events.indexOf(11));

        // From 10 s, three more seconds reach the 12 s end.
        idle(3);
        assertEquals(List.of(2, 21, 28), events.subList(events.indexOf(2), events.size()));
        assertTrue(player.isFinished());
    }

    @Test
    public void feedUrlPlaysItsStreamAndBadUrlsGiveResourceErrors() throws Exception {
        container.prepareResource(http("/feed.json"));
        // The empty URL is refused at once. Its error lands between the second and third
        // "created", while the two HTTP loads finish on other threads in no fixed order.
        container.prepareResource("");
        container.prepareResource(http("/missing.json"));
        // Polls for up to 5 s until all six callbacks are in.
        for (int i = 0; i < 500 && calls.size() < 6; i++) {
            Thread.sleep(10);
            idle(0);
        }
        idle(0);
        assertEquals(List.of("created", "created", "error TYPE_SOURCE", "created"), calls.subList(0, 4));
        assertTrue(calls.containsAll(List.of("ready " + file("master.m3u8"), "error TYPE_SOURCE")));
        assertTrue(events.contains(3));
    }

    @Test
    public void engineErrorFiresErrorWithItsCodes() {
        // No context is registered for this path, so the loopback server answers 404.
        container.prepareResource(http("/gone.m3u8"));
        idle(0);
        VideoPlayerView player = container.getVideoPlayer();
        assertEquals(4, lastEvent());
        assertEquals(VideoPlayerView.EXO2_ERROR_BASE, player.getLastErrorCode());
        assertEquals(404, player.getLastHttpErrorCode());
        assertEquals("error TYPE_SOURCE", calls.get(calls.size() - 1));
    }

    @Test
    public void muteVolumeAndAudioFocus() {
        VideoPlayerView player = playStream();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The listener is the one playback passed when it requested audio focus.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        assertNotNull(focus);

        player.mute();
        assertTrue(player.isMuted());
        assertEquals(0f, player.getAmpBasePlayer().getVolume(), 0);
        player.unmute();
        assertEquals(1f, player.getAmpBasePlayer().getVolume(), 0);
        player.setVolume(0.5f);
        assertEquals(0.5f, player.getAmpBasePlayer().getVolume(), 0);

        player.stop();
        assertEquals(21, lastEvent());
        // Stop must give up focus with that same listener.
        assertSame(focus, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void sideloadedCaptionsShowAndHide() throws Exception {
        // The second cue covers 1 s to 5 s, so after 2 s it is the one on screen.
        write("en.vtt", "WEBVTT\n\n00:00.000 --> 00:01.000\nHi\n\n00:01.000 --> 00:05.000\nHello captions\n");
        AmpCaptionComponent captions = new AmpCaptionComponent(activity);
        beforePlay = player -> {
            captions.setVideoPlayerView(player);
            captions.sideload(new SideloadedCaptionsData("text/vtt", file("en.vtt")));
        };
        playStream();
        assertEquals(1, captions.getDataTracks().size());
        captions.setIndexes(0, 0);
        captions.show();
        idle(2);
        assertEquals(View.VISIBLE, captions.getVisibility());
        assertEquals("Hello captions", captions.getText().toString());

        captions.hide();
        assertEquals(View.INVISIBLE, captions.getVisibility());
        assertEquals("", captions.getText().toString());
        assertTrue(events.indexOf(31) < events.indexOf(32));
    }

    @Test
    public void qualityLevelsAndFullscreen() {
        VideoPlayerView player = playStream();
        assertEquals(2, player.getQualityLevels().size());
        player.setQualityLevel(1);
        assertEquals(1280, player.getSelectedQualityLevel().getWidth());
        // Going back to adaptive selection leaves no selected level.
        player.setQualityLevel(VideoPlayerView.QUALITY_LEVEL_ABR);
        assertNull(player.getSelectedQualityLevel());

        player.setFullScreenMode(VideoPlayerView.FULLSCREEN_MODE_TOTAL);
        assertEquals(12, lastEvent());
        assertEquals(VideoPlayerView.FULLSCREEN_MODE_TOTAL, player.getFullScreenMode());
    }

    @Test
    public void reconnectAfterDisconnectPreparesPlaybackAgain() {
        // Registers a connectivity receiver on the application; the receiver count is checked
        // further down.
        container.enableAutoRecovery();
        playStream();
        events.clear();
        dropAndRestoreConnection();
        // When the network returns, playback is prepared again.
        assertTrue(events.indexOf(5) < events.indexOf(6));
    }

    @Test
    public void refusedPlayerStaysStoppedWhenConnectionReturns() throws Exception {
        container.enableAutoRecovery();
        VideoPlayerView player = playStream();
        // The licence request is the first task held, queued before any beacon.
        LicenseGetTask task = (LicenseGetTask) held.get(0);
        Method onPostExecute = LicenseGetTask.class.getDeclaredMethod("onPostExecute", String.class);
        onPostExecute.setAccessible(true);
        // Runs the real request against the refusing endpoint on this thread, then hands its
        // result to the task as the main thread would.
        onPostExecute.invoke(task, task.executeGet(http("/licence")));
        assertTrue(player.isFinished());

        dropAndRestoreConnection();
        idle(2);
        // A player stopped by a licence refusal must not be restarted by recovery.
        assertFalse(player.isPlaying());
    }

    private void dropAndRestoreConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        int count = events.size();
        // Losing the network must add no event at all.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(count, events.size());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }

    @Test
    public void destroyingThePlayerUnregistersTheAutoRecoveryReceiver() {
        container.enableAutoRecovery();
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(connectivity).size());
        // Destroying the player must unregister the receiver, leaving none for the intent.
        playStream().onDestroy();
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(connectivity).size());
    }

    @Test
    public void backgroundReleasesEngineForegroundRecreatesItDestroyClearsListeners() {
        VideoPlayerView player = playStream();
        // Going to the background releases the engine.
        player.onPause();
        assertEquals(17, lastEvent());
        assertNull(player.getAmpBasePlayer());

        player.onResume();
        idle(0);
        // Coming back recreates the engine before the later event is fired.
        assertTrue(events.indexOf(18) < events.lastIndexOf(1));
        assertNotNull(player.getAmpBasePlayer());

        player.onDestroy();
        assertEquals(23, lastEvent());
        int count = events.size();
        // After destroy the listeners are cleared, so pause adds nothing.
        player.pause();
        assertEquals(count, events.size());
    }

    @Test
    public void beaconsOnCreateAndReadyFailQuietly() throws Exception {
        playStream();
        List<String> beacons = new ArrayList<>();
        for (AsyncTask<?, ?, ?> task : held) {
            if (task instanceof DoGetTask) {
                // The beacon URL is read from the held task's parameters, kept on the AsyncTask
                // worker's superclass; the beacon is never sent.
                Object worker = field(task, AsyncTask.class, "mWorker");
                beacons.add(((String[]) field(worker, worker.getClass().getSuperclass(), "mParams"))[0]);
            }
        }
        String query = "https://beacon.example/amp.gif?prodver=9.10.1&os=Android&osver=" + Build.VERSION.RELEASE
                + "&lic=unknown-key&pkg=" + activity.getPackageName() + "&platform=Android&event=";
        // Exactly two beacons, create then ready, differing only in the event.
        assertEquals(List.of(query + "create", query + "ready"), beacons);

        int closedPort;
        // Binds a free port and closes it at once, so nothing listens there.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = probe.getLocalPort();
        }
        // A beacon that cannot connect returns null instead of throwing.
        assertNull(new DoGetTask(status -> { }).executeGet("http://127.0.0.1:" + closedPort + "/amp.gif", "create"));
        idle(2);
        // The failed beacon adds no event to the player.
        assertEquals(0, lastEvent());
    }

    @Test
    public void licenceRefusalStopsAndDestroysTheViewAndBlocksTheNext() {
        // The held licence task's listener is failed by hand, without any request.
        VideoPlayerView player = playStream();
        ((OnLicenseTaskCompleted) field(held.get(0), LicenseGetTask.class, "listener")).onLicenseFailed(false);
        assertEquals(List.of(21, 23), events.subList(events.size() - 2, events.size()));
        assertTrue(player.isFinished());

        // The refusal also blocks a container made later, because the licence state is static.
        VideoPlayerContainer next = new VideoPlayerContainer(activity);
        next.prepareResource(file("master.m3u8"));
        next.getVideoPlayer().play(new MediaResource(file("master.m3u8"), null), 0);
        idle(1);
        assertNull(next.getVideoPlayer().getAmpBasePlayer());
    }

    @Test
    public void everyListenerGetsExtendedAndSegmentEventsAfterOneReturnsFalse() {
        VideoPlayerView player = playStream();
        List<String> got = new ArrayList<>();
        player.addEventsListener(new IPlayerEventsListener() {
            public boolean onPlayerEvent(int eventType) {
                return true;
            }

            public boolean onPlayerExtendedEvent(int eventType, int data1, int data2) {
                return false;
            }
        });
        player.addEventsListener(new IPlayerEventsListener() {
            public boolean onPlayerEvent(int eventType) {
                return true;
            }

            public boolean onPlayerExtendedEvent(int eventType, int data1, int data2) {
                return got.add("extended " + eventType);
            }
        });
        // Sets a segment listener twice. Both must receive progress, so the second does not
        // replace the first.
        for (boolean answer : new boolean[]{false, true}) {
            player.setSegmentInfoListener(new ISegmentInfoListener() {
                public boolean onPlayerExtendedEvent(int eventType, String segmentUrl, byte[] data) {
                    return answer;
                }

                public boolean onPlayerExtendedEvent(int eventType, String segmentUrl, int value) {
                    got.add(answer + " " + segmentUrl + " " + value);
                    return answer;
                }
            });
        }
        // One listener answering false makes the result false, but the next listener still gets
        // the event.
        assertFalse(player.fireExtendedEvent(7, 1, 2));
        player.onSegmentProgress("s.ts", 50);
        assertEquals(List.of("extended 7", "false s.ts 50", "true s.ts 50"), got);
    }

    @Test
    public void eachBitrateSwitchFiresOneSwitchEvent() {
        beforePlay = player -> ((VideoPlayerViewExo) player).surfaceCreated(player.getHolder());
        VideoPlayerView player = playStream();
        events.clear();
        player.setQualityLevel(0);
        idle(1);
        player.setQualityLevel(1);
        idle(1);
        player.setQualityLevel(0);
        idle(1);
        // Three switches give three switch events, including the switch back to level 0.
        assertEquals(3, events.stream().filter(event -> event == 8).count());
    }

    @Test
    public void serverPortIsTheSchemeDefaultWhenTheUrlHasNone() throws Exception {
        VideoPlayerView player = playStream();
        player.setMediaResource(new MediaResource("https://127.0.0.1/master.m3u8", null));
        player.loadServerParameters();
        // Polls for up to 5 s while the port still reads 80. An https URL with no port must give
        // 443.
        for (int i = 0; i < 500 && player.getServerPort() == 80; i++) Thread.sleep(10);
        assertEquals(443, player.getServerPort());
    }

    @Test
    public void captionsSideloadedAfterThumbnailsFollowThem() throws Exception {
        write("thumbs.vtt", "WEBVTT\n\n00:00.000 --> 00:12.000\nthumb.png\n");
        write("en.vtt", "WEBVTT\n\n00:00.000 --> 00:12.000\nHello\n");
        write("fr.vtt", "WEBVTT\n\n00:00.000 --> 00:12.000\nBonjour\n");
        beforePlay = player -> {
            player.setThumbnails(file("thumbs.vtt"));
            ((VideoPlayerViewExo) player).sideload(List.of(new SideloadedCaptionsData("text/vtt", file("en.vtt")),
                    new SideloadedCaptionsData("text/vtt", file("fr.vtt"))));
        };
        VideoPlayerViewExo player = (VideoPlayerViewExo) playStream();
        // The thumbnail track plus the two captions make three data tracks.
        assertEquals(3, player.getDataTracks().size());
        player.setTrackIndexes(0, 0);
        assertEquals("thumb.png", player.getThumbnailByPosition(1).get(0).text.toString());
    }
}
