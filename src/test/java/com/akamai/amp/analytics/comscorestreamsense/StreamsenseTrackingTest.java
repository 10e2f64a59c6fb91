/*
 * Plays local HLS playlists through a VideoPlayerContainer and checks, in order, the analytics
 * calls captured by CallLog. setUp resets the static init flag and gives AsyncTask an executor
 * whose body is empty. It also writes five empty 4-second segments and two playlists over them:
 * one closed with ENDLIST, one left open as a live stream. play() then repeats the resource-ready
 * steps, and calls(n) advances the main looper by n seconds and drains the log, so each assertion
 * sees only the calls made since the previous look.
 */
package com.akamai.amp.analytics.comscorestreamsense;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;

import com.akamai.amp.ads.ima.AmpIMAManager;
import com.akamai.amp.ads.ima.IMA;
import com.akamai.amp.analytics.AnalyticsTracker;
import com.akamai.amp.config.data.streamsense.StreamsenseAppData;
import com.akamai.amp.config.data.streamsense.StreamsenseData;
import com.akamai.amp.license.manager.AMPLicenseManager;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.comscore.CallLog;
import com.comscore.streaming.ContentMetadata;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// A VideoPlayerContainer plays a local 20 s stream as RNAkamaiPlayerView sets it up (its licence request is held, so
// validation stays incomplete, which the SDK lets play); the test reads what the comScore stand-in recorded.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamsenseTrackingTest {
    /**
     * Must match the string form of the ContentMetadata built in play(); length 20000 ms is the
     * five EXTINF 4.0 segments, 5 × 4 s = 20 s.
     */
    private static final String CONTENT = "ContentMetadata{mediaType=111, uniqueId=v1, length=20000}";

    /**
     * Each test gets a fresh directory for playlists, segments and the ad files, removed after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new instance per test, so every test gets its own created and resumed
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Shared by onApplicationCreate and data(), so the app-level setup and every tracker see the
     * same publisher, name and version.
     */
    private final StreamsenseAppData appData = new StreamsenseAppData();
    /**
     * Set only inside onResourceReady, so they stay null until play() has led to that callback.
     */
    private VideoPlayerContainer container;
    private VideoPlayerView player;
    private AmpComscoreStreamsenseAnalyticsTracker tracker;

    @Before
    public void setUp() throws Exception {
        // These three values reappear verbatim in the expected addClient, setApplicationName and
        // setApplicationVersion calls.
        appData.setPublisherId("1000001");
        appData.setAppName("evvivan");
        appData.setAppVersion("46.2.1");
        // The flag is static and would otherwise carry over from an earlier test in the same
        // sandbox, so each test starts with app initialisation not done.
        ComscoreStreamsense.appInitDone = false;
        // The lambda does nothing with the task it is given, so AsyncTask work handed to this
        // executor is dropped.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        container = new VideoPlayerContainer(activity);
        activity.setContentView(container);
        container.setApiKey("unknown-key");
        // Target duration 4 matches the 4.0 s EXTINF entries, giving a 20 s stream from five
        // segments s0..s4.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n");
        for (int i = 0; i < 5; i++) {
            // Segment files are empty; only the playlist durations drive the reported positions
            // and lengths.
            write("s" + i + ".ts", "");
            playlist.append("#EXTINF:4.0,\ns").append(i).append(".ts\n");
        }
        // No ENDLIST tag, so this copy is played as live; index.m3u8 below adds ENDLIST and is
        // played as a finished stream.
        write("live.m3u8", playlist.toString());
        write("index.m3u8", playlist + "#EXT-X-ENDLIST\n");
    }

    @After
    public void tearDown() {
        // License state is static; clearing it and the selected type keeps the queued request of
        // one test from leaking into the next.
        AMPLicenseManager.flushLicense();
        AMPLicenseManager.licenseTypeSelected = AMPLicenseManager.LICENSE_TYPE.NONE;
    }

    /**
     * Overwrites any file of that name and returns it so callers can turn it into a file URI.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * A new StreamsenseData per tracker, with the shared appData and an empty persistent label
     * map.
     */
    private StreamsenseData data() {
        StreamsenseData data = new StreamsenseData();
        data.setAppData(appData);
        data.setPersistentLabels(new HashMap<>());
        return data;
    }

    /** As RNAkamaiPlayerView.onResourceReady: ads manager on the player, the tracker, its content metadata, play. */
    private void play(AmpIMAManager ima, String stream) {
        // App-level setup must come first: the first test shows create() throwing
        // IllegalStateException while it has not run.
        ComscoreStreamsense.onApplicationCreate(appData, activity, UserConsent.CONSENT);
        container.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            public void onVideoPlayerCreated() {
            }

            public void onResourceReady(MediaResource mediaResource) {
                player = container.getVideoPlayer();
                player.enableDVRfeatures(true);
                if (ima != null) {
                    // The IMA manager is wired to the player's timeline and view before the
                    // tracker exists, so ad breaks are known when playback starts.
                    player.setTimelineListener(ima);
                    ima.setVideoPlayerView(player);
                }
                tracker = ComscoreStreamsense.create(player, data());
                if (ima != null) {
                    // The cast reaches the ads listener on AnalyticsTracker; registering it on the
                    // manager is what lets ad events become the advertisement calls of the preroll
                    // test.
                    ima.addEventsListener(((AnalyticsTracker<?>) tracker).getiAdsComponentListener());
                }
                tracker.setContentMetadata(new ContentMetadata.Builder().mediaType(111).uniqueId("v1").length(20000).build());
                // Drops what app setup and tracker creation logged, so the first assertion starts
                // with playback; the metadata set just above only shows up after
                // createPlaybackSession.
                CallLog.clear();
                player.play(mediaResource, 0);
            }

            public void onResourceError(ErrorType errorType, Exception e) {
                // Turns a preparation failure into a test failure instead of a callback that never
                // comes.
                throw new AssertionError(e);
            }
        });
        // Only prepares the resource; the callback above creates the tracker and starts playback.
        container.prepareResource(new File(folder.getRoot(), stream).toURI().toString());
    }

    /** The calls recorded since the last look. */
    private static List<String> calls(int seconds) {
        // Runs posted work and advances the paused clock by the given seconds; 0 runs only what is
        // already due.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        List<String> calls = CallLog.calls();
        // Clearing here is what makes each call of this helper return only new calls.
        CallLog.clear();
        return calls;
    }

    @Test
    public void appStartAddsPublisherWithConsentAndStartsComScore() {
        // No onApplicationCreate has run in this test, so creating a tracker must fail.
        container.prepareResource(new File(folder.getRoot(), "index.m3u8").toURI().toString());
        assertThrows(IllegalStateException.class, () -> ComscoreStreamsense.create(container.getVideoPlayer(), data()));

        // Drops whatever preparing the resource logged, so the list below is only what app setup
        // produces.
        CallLog.clear();
        ComscoreStreamsense.onApplicationCreate(appData, activity, UserConsent.NO_CONSENT);
        // NO_CONSENT becomes the persistent label cs_ucfr=0 on the publisher configuration,
        // followed by name, version, validation mode and start, in that order.
        assertEquals(asList("Configuration.addClient(PublisherConfiguration{publisherId=1000001, persistentLabels={cs_ucfr=0}})",
                "Configuration.setApplicationName(evvivan)", "Configuration.setApplicationVersion(46.2.1)",
                "Configuration.enableImplementationValidationMode()", "Analytics.start()"), CallLog.calls());
    }

    @Test
    public void playerEventsBecomeStreamingCalls() {
        play(null, "index.m3u8");
        // Three seconds of playback open the session; the metadata set before play is sent between
        // session creation and notifyPlay.
        assertEquals(asList("Analytics.notifyUxActive()", "StreamingAnalytics.createPlaybackSession()",
                "StreamingAnalytics.setMetadata(" + CONTENT + ")", "StreamingAnalytics.notifyPlay()"), calls(3));
        player.pause();
        // calls(1) advances the clock while paused, so the position stays at 3 s.
        assertEquals(asList("StreamingAnalytics.notifyPause()"), calls(1));
        player.resume();
        // Resuming reports the 3 s reached before the pause as 3000 ms, then notifyPlay.
        assertEquals(asList("StreamingAnalytics.startFromPosition(3000)", "StreamingAnalytics.notifyPlay()"), calls(1));
        player.seek(12);
        // seek(12) gives 12 × 1000 = 12000 ms; each notify is preceded by the position, and all of
        // it happens without advancing the clock.
        assertEquals(asList("StreamingAnalytics.startFromPosition(12000)", "StreamingAnalytics.notifyBufferStart()",
                "StreamingAnalytics.startFromPosition(12000)", "StreamingAnalytics.notifySeekStart()",
                "StreamingAnalytics.startFromPosition(12000)", "StreamingAnalytics.notifyBufferStop()",
                "StreamingAnalytics.startFromPosition(12000)", "StreamingAnalytics.notifyPlay()"), calls(0));
        // The view's lifecycle pause also ends the foreground and UX state, after the streaming
        // pause.
        player.onPause();
        assertEquals(asList("StreamingAnalytics.notifyPause()", "Analytics.notifyExitForeground()",
                "Analytics.notifyUxInactive()"), calls(0));
        player.onResume();
        List<String> foreground = calls(0);
        assertEquals(asList("StreamingAnalytics.notifyPlay()", "Analytics.notifyEnterForeground()",
                "Analytics.notifyUxActive()"), foreground.subList(1, 4));
        // From 12 s, ten more seconds pass the 20 s end, and the end notice is the only call in
        // that span.
        assertEquals(asList("StreamingAnalytics.notifyEnd()"), calls(10));
    }

    @Test
    public void liveStreamReportsItsDvrWindow() {
        play(null, "live.m3u8");
        // The live playlist reports its window, 5 × 4 s = 20000 ms, before UX activity and session
        // creation; only the first three calls are checked.
        assertEquals(asList("StreamingAnalytics.setDvrWindowLength(20000)", "Analytics.notifyUxActive()",
                "StreamingAnalytics.createPlaybackSession()"), calls(3).subList(0, 3));
    }

    @Test
    public void playEventsWithoutStreamingAnalyticsAreSkipped() {
        play(null, "live.m3u8");
        // Drains the start-up calls so the indexes below count only what the lifecycle calls
        // produce.
        calls(3);
        ((AnalyticsTracker<?>) ComscoreStreamsense.create(data())).cleanup(); // another handler clears the shared object
        player.onPause();
        player.onResume();
        ((AnalyticsTracker<?>) tracker).cleanup();
        ((AnalyticsTracker<?>) tracker).trackPlayEvent();
        List<String> calls = calls(0);
        // Only the position of the foreground call and the last call are checked.
        assertEquals(4, calls.indexOf("Analytics.notifyEnterForeground()"));
        // The last call must be the resume's notifyUxActive, so the trackPlayEvent made after
        // cleanup adds nothing after it.
        assertEquals("Analytics.notifyUxActive()", calls.get(calls.size() - 1));
    }

    @Test
    public void userConsentSetsLabelAndSendsHiddenEvent() {
        play(null, "index.m3u8");
        // No looper time passes after this, so the calls checked below are the ones setUserConsent
        // makes synchronously.
        CallLog.clear();
        tracker.setUserConsent(UserConsent.NO_CONSENT);
        // The label goes to publisher 1000001 with value 0 for NO_CONSENT, and a hidden event
        // makes the change reported.
        assertEquals(asList("PublisherConfiguration.setPersistentLabel(1000001, cs_ucfr, 0)", "Analytics.notifyHiddenEvent()"),
                CallLog.calls());
        assertEquals(UserConsent.NO_CONSENT, tracker.getUserConsent());
    }

    @Test
    public void prerollBecomesAdvertisementCallsThenContentPlays() throws Exception {
        // The empty mp4 is registered as 5000 ms media with no preparation delay, so the ad player
        // reports a 5 s duration without decoding anything.
        File ad = write("ad.mp4", "");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.toURI().toString()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // One inline linear creative of 5 s whose media file is the local ad file above.
        File vast = write("vast.xml", "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><AdTitle>A</AdTitle><Creatives><Creative><Linear>"
                + "<Duration>00:00:05</Duration><MediaFiles><MediaFile type=\"video/mp4\">" + ad.toURI() + "</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        AmpIMAManager ima = IMA.create(activity).withImaSdkSettings(ImaSdkFactory.getInstance().createImaSdkSettings())
                .buildClientSideManager();
        // The manager needs the container as well as the player view that play() attaches later.
        ima.setVideoPlayerContainer(container);
        ima.setAdsUrl(vast.toURI().toString());
        play(ima, "index.m3u8");
        // Expected ad metadata: type 211, the content metadata as related content, length 5000 ms,
        // ad 1 of 1 in the break.
        String adMetadata = "AdvertisementMetadata{mediaType=211, relatedContentMetadata=" + CONTENT
                + ", length=5000, totalInBreak=1, numberInBreak=1}";
        // Up to 200 rounds of 10 ms real sleep plus 100 ms of looper time, stopping as soon as the
        // ad metadata call is logged.
        for (int i = 0; i < 200 && !CallLog.calls().contains("StreamingAnalytics.setMetadata(" + adMetadata + ")"); i++) {
            Thread.sleep(10); // the ad tag is read off the main thread
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Seven more seconds cover the 5 s ad and the switch back to content.
        List<String> calls = calls(7);
        int adStart = calls.indexOf("StreamingAnalytics.setMetadata(" + adMetadata + ")");
        // The five calls right after the ad metadata: ad play and end, then UX active, content
        // metadata and content play.
        assertEquals(asList("StreamingAnalytics.notifyPlay()", "StreamingAnalytics.notifyEnd()", "Analytics.notifyUxActive()",
                "StreamingAnalytics.setMetadata(" + CONTENT + ")", "StreamingAnalytics.notifyPlay()"),
                calls.subList(adStart + 1, adStart + 6));

        // Destroying the view ends the stream and leaves the foreground and UX state, as checked
        // below.
        player.onDestroy();
        CountDownLatch cleanedUp = new CountDownLatch(1);
        AsyncTask.execute(cleanedUp::countDown); // after the tracker's cleanup, run in the background
        // Waits at most 5 s; the result of await is not checked, so the assertion runs either way.
        cleanedUp.await(5, TimeUnit.SECONDS);
        assertEquals(asList("StreamingAnalytics.notifyEnd()", "Analytics.notifyExitForeground()", "Analytics.notifyUxInactive()"),
                calls(0));
    }
}
