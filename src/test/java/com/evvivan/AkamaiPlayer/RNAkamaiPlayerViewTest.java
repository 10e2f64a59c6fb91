/*
 * Drives the AkamaiPlayerView native view through its props under Robolectric and checks the
 * player's behaviour and the events it sends to JS. setUp fills the served map that the loopback
 * handler reads, then takes the view manager, a themed context and the recording event emitter
 * from the React instance; a test may add entries to that map before it mounts. mount creates the
 * view with tag 7, adds it to the activity's content at 640×360 and sets each prop in map order
 * through setProp. waitFor and idle advance the main looper, and names, last and time read the
 * recorded events back by name.
 */
package com.evvivan.AkamaiPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import com.akamai.amp.captioning.AmpCaptionComponent;
import com.akamai.amp.license.manager.AMPLicenseManager;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.comscore.CallLog;
import com.evvivan.MainActivity;
import com.evvivan.MainApplication;
import com.evvivan.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.RecordingEventEmitter;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

// The app started as MainActivity does; JS's part is played by setting the "AkamaiPlayerView" props by their names.
// A loopback server serves a 40 s HLS stream, its WebVTT file and the ad tag. The licence request is held back
// (never run): the SDK lets playback go on while validation is incomplete.
@RunWith(RobolectricTestRunner.class)
public class RNAkamaiPlayerViewTest {
  /**
   * Maps a request path to its response body; the handler reads it on every request, so entries
   * added after the server starts are still served.
   */
  private final Map<String, String> served = new LinkedHashMap<>();
  private HttpServer server;
  /**
   * The base URL takes its port from the server, which binds port 0 so the system picks a free
   * one.
   */
  private String base;
  private ActivityController<MainActivity> host;
  private RNAkamaiPlayerViewManager manager;
  private ThemedReactContext context;
  /**
   * Records each event the view sends to JS, in order, with its name and data map.
   */
  private RecordingEventEmitter toJS;

  @Before
  public void setUp() throws Exception {
    // Ten segments of 4 s give the 40 s that the first test expects in timeTotal. Each segment is
    // served with an empty body.
    StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n");
    for (int i = 0; i < 10; i++) {
      playlist.append("#EXTINF:4.0,\ns").append(i).append(".ts\n");
      served.put("/s" + i + ".ts", "");
    }
    served.put("/index.m3u8", playlist + "#EXT-X-ENDLIST\n");
    // There are two cues, hi from 0 to 1 s and hello from 1 s to 30 s, so past 2 s the caption
    // view should show hello.
    served.put("/c.vtt", "WEBVTT\n\n00:00.000 --> 00:01.000\nhi\n\n00:01.000 --> 00:30.000\nhello\n");
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String body = served.get(exchange.getRequestURI().getPath());
      byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
      // A length of -1 tells HttpServer there is no body, which covers the empty segments and the
      // 404 answers.
      exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    // Every task handed to the paused AsyncTask shadow is dropped without running.
    ShadowPausedAsyncTask.overrideExecutor(task -> { });
    // setup takes the activity through create, start, postCreate, resume and visible, as a real
    // launch would.
    host = Robolectric.buildActivity(MainActivity.class).setup();
    ReactInstanceManager instance = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
        .getReactInstanceManager();
    manager = (RNAkamaiPlayerViewManager) instance.createViewManager("AkamaiPlayerView");
    context = new ThemedReactContext((ReactApplicationContext) instance.getCurrentReactContext(), host.get());
    // The cast holds only because the RCTEventEmitter module in this setup is a
    // RecordingEventEmitter.
    toJS = (RecordingEventEmitter) instance.getCurrentReactContext().getJSModule(RCTEventEmitter.class);
  }

  @After
  public void tearDown() {
    server.stop(0);
    // The licence manager keeps static state, so it is flushed and its selected type is reset to
    // NONE; otherwise one test's licence would carry into the next.
    AMPLicenseManager.flushLicense();
    AMPLicenseManager.licenseTypeSelected = AMPLicenseManager.LICENSE_TYPE.NONE;
  }

  @Test
  public void propsPlayTheStreamWithControlsCaptionsAndComscoreAndEventsReachJs() throws Exception {
    ((AudioManager) host.get().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    RNAkamaiPlayerView view = mount(props("", base + "/c.vtt"));
    // time() is -1 until a topTime event arrives. Waiting for 2 s puts playback inside the hello
    // cue.
    waitFor(() -> time() >= 2);
    assertEquals("topPlay", toJS.getEvents().get(0).name);
    assertEquals(40.0, last("topTime").getDouble("timeTotal"), 0);
    AmpCaptionComponent captions = view.findViewById(R.id.captionView);
    assertEquals(View.VISIBLE, captions.getVisibility());
    assertEquals("hello", captions.getText().toString());
    // The metadata must carry the props: videoId v1, comscoreDomain d, comscoreStationTitle st,
    // title T and genre News. Length and publisherName may take any value.
    assertTrue(CallLog.calls().stream().anyMatch(c -> c.matches("StreamingAnalytics.setMetadata\\(ContentMetadata\\{"
        + "mediaType=111, uniqueId=v1, length=.*, dictionaryClassificationC3=d, stationTitle=st, publisherName=.*, "
        + "programTitle=T, genreName=News, classifyAsCompleteEpisode=true}\\)")));
    // inline layout: every control; a tap on mute mutes the player and tells JS
    assertEquals(View.VISIBLE, view.findViewById(R.id.fullscreen).getVisibility());
    view.findViewById(R.id.mute_button).performClick();
    assertTrue(last("topMutePress").getBoolean("enabled"));
    VideoPlayerView player = ((VideoPlayerContainer) view.findViewById(R.id.playerViewCtrl)).getVideoPlayer();
    assertTrue(player.isMuted());
    view.findViewById(R.id.fullscreen).performClick();
    // The fullscreen tap is checked only as an event sent to JS; no change of layout is asserted.
    assertEquals("topFullscreenPress", toJS.getEvents().get(toJS.getEvents().size() - 1).name);
    // rewind: 10 s back
    waitFor(() -> time() >= 13);
    // Waiting until 13 s leaves room to go 10 s back. The check accepts any position at least 9
    // below the one read before the tap, which gives slack for playback during the 300 ms idle.
    int at = player.getCurrentStreamPosition();
    view.findViewById(R.id.rewind).performClick();
    idle(300);
    assertTrue(player.getCurrentStreamPosition() <= at - 9);
    // a later layout: mini hides fullscreen, share and mini and fades the controls out
    setProp(view, "layout", "mini");
    for (int id : new int[] {R.id.fullscreen, R.id.share, R.id.mini}) {
      assertEquals(View.GONE, view.findViewById(id).getVisibility());
    }
    // The controls must reach alpha 0 as soon as the prop is set, with no idling in between.
    assertEquals(0f, view.findViewById(R.id.playerControls).getAlpha(), 0);
    // dropped: the player stops, nothing more reaches JS
    manager.onDropViewInstance(view);
    int sent = toJS.getEvents().size();
    idle(2000);
    assertFalse(player.isPlaying());
    assertEquals(sent, toJS.getEvents().size());
  }

  @Test
  public void prerollPlaysFirstPausesWithTheHostAndHostDestroyStopsThePlayer() throws Exception {
    String media = base + "/a1.mp4";
    // No /a1.mp4 entry is served. ShadowMediaPlayer is given a 3000 ms duration and no preparation
    // delay for that URL, which matches the 3 s Duration in the VAST.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(3000, 0));
    served.put("/vast.xml", "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><AdTitle>a1</AdTitle><Creatives><Creative>"
        + "<Linear><Duration>00:00:03</Duration><MediaFiles><MediaFile type=\"video/mp4\">" + media
        + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
    mount(props(base + "/vast.xml", base + "/c.vtt"));
    waitFor(() -> names().contains("topAdStarted"));
    // The host stays paused for 5 s, longer than the 3 s ad, and the names must still be exactly
    // topAdStarted, so the ad has to hold while the activity is paused.
    host.pause();
    idle(5000);
    assertEquals("topAdStarted", names());
    host.resume();
    waitFor(() -> time() >= 1);
    // names() folds each run of topTime into one, so this prefix fixes the order: ad start, ad
    // end, content play, then its time updates.
    assertTrue(names().startsWith("topAdStarted topAdComplete topPlay topTime"));
    // host destroyed: the player is stopped (the view's player listener logs each event)
    host.pause().stop();
    // Pausing and stopping the activity must not stop the player; only destroy does.
    assertFalse(stopped());
    host.destroy();
    assertTrue(stopped());
  }

  @Test
  public void unreadableAdTagIsReportedAndContentPlaysWithCaptionsOnAndNoCaptionTrack() throws Exception {
    // The ad tag path has no entry in served, so the server answers 404, and no caption URL is
    // given.
    RNAkamaiPlayerView view = mount(props(base + "/missing.xml", ""));
    waitFor(() -> time() >= 1);
    // The ad error is followed by topAdComplete, so content starts just as it would after a
    // finished preroll.
    assertTrue(names().startsWith("topAdError topAdComplete topPlay"));
    assertTrue(last("topAdError").getString("message").matches("AdError: Ad tag .*/missing.xml can't be read: .*"));
    // captions toggled off and on again: JS hears both, no track to show
    view.findViewById(R.id.closed_caption).performClick();
    view.findViewById(R.id.closed_caption).performClick();
    assertTrue(names().endsWith("topCCPress topCCPress"));
    // The two taps start from isCaptionOnInitial true, so they end with captions enabled again.
    assertTrue(last("topCCPress").getBoolean("enabled"));
  }

  @Test
  public void aPropSetMissingAValueKeepsThePlayerUnbuiltUntilItComes() throws Exception {
    Map<String, Object> props = props("", "");
    // Without genre the view gets no children and sends nothing, even after 1 s of idling. Setting
    // genre alone is then enough to build the player and start it.
    props.remove("genre");
    RNAkamaiPlayerView view = mount(props);
    idle(1000);
    assertEquals(0, view.getChildCount());
    assertTrue(toJS.getEvents().isEmpty());
    setProp(view, "genre", "News");
    waitFor(() -> time() >= 1);
    assertEquals("topPlay", toJS.getEvents().get(0).name);
  }

  @Test
  public void emptySrcSetsUpWithoutThrowingAndASrcGivenLaterPlaysAndItsEventsReachJs() throws Exception {
    Map<String, Object> props = props("", "");
    // This overwrites the stream URL that props() set. With an empty src nothing reaches JS for
    // 500 ms, and the later src prop alone starts playback.
    props.put("src", "");
    RNAkamaiPlayerView view = mount(props);
    idle(500);
    assertTrue(toJS.getEvents().isEmpty());
    setProp(view, "src", base + "/index.m3u8");
    waitFor(() -> time() >= 1);
    assertEquals("topPlay", toJS.getEvents().get(0).name);
  }

  @Test
  public void playPropsBeforeThePlayerExistsAreKeptAndAViewWithoutActivityIsBuilt() throws Exception {
    Map<String, Object> props = props("", "");
    props.put("src", "");
    RNAkamaiPlayerView view = mount(props);
    // dangerouslySetPlay and startTime arrive while src is still empty. The first time event must
    // already be at 20 s or later, so both props have to be kept and applied once the player is
    // built.
    setProp(view, "dangerouslySetPlay", true);
    setProp(view, "startTime", 20);
    setProp(view, "src", base + "/index.m3u8");
    waitFor(() -> time() >= 0);
    assertTrue(time() >= 20);
    // no current activity: the view is made on the react context
    ReactApplicationContext noActivity = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    // A manager made on a context with no current activity must still create a view, and the view
    // takes the tag 8 as its id.
    RNAkamaiPlayerView other = new RNAkamaiPlayerViewManager(noActivity)
        .createView(8, new ThemedReactContext(noActivity, RuntimeEnvironment.getApplication()));
    assertEquals(8, other.getId());
  }

  @Test
  public void secondThumbnailAndSrcPlayTheNewStreamWithoutPoster() throws Exception {
    // A playlist of two 4 s segments, 8 s in all, that reuses the served s0 and s1.
    served.put("/two.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\ns0.ts\n#EXTINF:4.0,\ns1.ts\n#EXT-X-ENDLIST\n");
    RNAkamaiPlayerView view = mount(props("", ""));
    waitFor(() -> time() >= 1);
    VideoPlayerContainer container = view.findViewById(R.id.playerViewCtrl);
    int children = container.getChildCount();
    // Setting a thumbnail during playback must add exactly one child, the poster, to the player
    // container.
    setProp(view, "thumbnail", base + "/p.png");
    assertEquals(children + 1, container.getChildCount());
    setProp(view, "src", base + "/two.m3u8");
    // A timeTotal of 8 marks the new stream. Once it plays, the container is back to its earlier
    // child count, so the poster has gone.
    waitFor(() -> last("topTime").getDouble("timeTotal") == 8 && time() >= 1);
    assertEquals(children, container.getChildCount());
  }

  /**
   * Returns a prop set with every prop these tests use, in the order mount applies them. The
   * publisher id comes from the app's string resource; the other comScore values are the ones the
   * first test's metadata pattern matches.
   */
  private Map<String, Object> props(String prerollAdUrl, String captionUrl) {
    Map<String, Object> props = new LinkedHashMap<>();
    props.put("license", "unknown-key");
    props.put("src", base + "/index.m3u8");
    props.put("thumbnail", "");
    props.put("captionUrl", captionUrl);
    props.put("prerollAdUrl", prerollAdUrl);
    props.put("isMutedInitial", false);
    props.put("isCaptionOnInitial", true);
    props.put("isLive", false);
    props.put("layout", "inline");
    props.put("videoId", "v1");
    props.put("title", "T");
    props.put("genre", "News");
    props.put("comscoreAppName", "evviVan");
    props.put("comscorePublisherId", RuntimeEnvironment.getApplication().getString(R.string.comscore_publisher_id));
    props.put("comscorePublisherSecret", "s");
    props.put("comscoreDomain", "d");
    props.put("comscoreStationTitle", "st");
    return props;
  }

  private RNAkamaiPlayerView mount(Map<String, Object> props) throws Exception {
    RNAkamaiPlayerView view = manager.createView(7, context);
    ((ViewGroup) host.get().findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(640, 360));
    for (Map.Entry<String, Object> prop : props.entrySet()) {
      setProp(view, prop.getKey(), prop.getValue());
    }
    return view;
  }

  private void setProp(RNAkamaiPlayerView view, String name, Object value) throws Exception {
    for (Method setter : manager.getClass().getMethods()) {
      ReactProp prop = setter.getAnnotation(ReactProp.class);
      if (prop != null && prop.name().equals(name)) {
        setter.invoke(manager, view, value);
      }
    }
  }

  /**
   * Joins the event names with spaces and folds each run of topTime into one, so order checks
   * don't depend on how many updates fired; topPlay topTime topTime topTime becomes topPlay
   * topTime.
   */
  private String names() {
    return toJS.getEvents().stream().map(e -> e.name).collect(Collectors.joining(" "))
        .replaceAll("topTime( topTime)+", "topTime");
  }

  /**
   * Walks from the newest event back and returns the data of the latest one with this name, or
   * null if there is none.
   */
  private WritableMap last(String name) {
    List<RecordingEventEmitter.Event> events = toJS.getEvents();
    for (int i = events.size() - 1; i >= 0; i--) {
      if (events.get(i).name.equals(name)) {
        return events.get(i).data;
      }
    }
    return null;
  }

  private double time() {
    WritableMap time = last("topTime");
    return time == null ? -1 : time.getDouble("timeCurrent");
  }

  private static boolean stopped() {
    // The view's player listener logs each player event under the AMPv6 tag, so a logged STOP
    // event shows that the player was stopped.
    return ShadowLog.getLogsForTag("AMPv6").stream().anyMatch(l -> l.msg.equals("AMP Event: PLAYER_EVENT_TYPE_STOP"));
  }

  /**
   * Checks the condition, then runs up to 600 idle steps of 100 ms of looper time, about 60 s in
   * all, and fails if the condition still doesn't hold.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
      idle(100);
    }
    assertTrue(condition.getAsBoolean());
  }

  /**
   * Advances the main looper in 100 ms steps, rounding ms up to a whole step, so 250 gives three
   * steps. The real 10 ms sleep before each step lets work on other threads, such as the loopback
   * server, move on.
   */
  private static void idle(long ms) throws InterruptedException {
    for (long t = 0; t < ms; t += 100) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
  }
}
