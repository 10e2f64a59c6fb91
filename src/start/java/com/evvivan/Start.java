package com.evvivan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.evvivan.accessibility.SystemCaptioningModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.RecordingEventEmitter;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import tv.belsario.api.RemoteActivity;
import tv.belsario.ui.DeviceUiManager;

/**
 * The start (README): the app started the Android way, MainApplication then MainActivity, then the JS bundle's
 * part once, as the app's JS would do it: mount the player and banner views with their props, load the banner,
 * listen to the system caption setting, mount the cast button, open the remote screen from a deep link.
 * Prints what each sends to JS and writes target/screen.png. Run with `mvn -B -ntp -q -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Start {

  private final Map<Integer, String> mounted = new LinkedHashMap<>();
  private int printedEvents;

  @Test
  public void start() throws Exception {
    HttpServer server = serveStream(new File("target/start"));
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    try {
      MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
      MainActivity activity = Robolectric.buildActivity(MainActivity.class,
          new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class)).setup().get();
      ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
      System.out.println("started " + root.getJSModuleName() + " with launch options " + toString(root.getAppProperties()));

      ReactInstanceManager reactInstanceManager = app.getReactNativeHost().getReactInstanceManager();
      RecordingEventEmitter toJS = (RecordingEventEmitter) reactInstanceManager.getCurrentReactContext()
          .getJSModule(RCTEventEmitter.class);
      ThemedReactContext themedContext = new ThemedReactContext(
          (ReactApplicationContext) reactInstanceManager.getCurrentReactContext(), activity);
      int width = activity.getResources().getDisplayMetrics().widthPixels;

      Map<String, Object> playerProps = new LinkedHashMap<>();
      playerProps.put("license", "");
      playerProps.put("src", base + "/stream/index.m3u8");
      playerProps.put("thumbnail", base + "/stream/poster.png");
      playerProps.put("captionUrl", base + "/stream/captions.vtt");
      playerProps.put("prerollAdUrl", "");
      playerProps.put("isMutedInitial", false);
      playerProps.put("isCaptionOnInitial", true);
      playerProps.put("isLive", false);
      playerProps.put("layout", "inline");
      playerProps.put("videoId", "start-1");
      playerProps.put("title", "Start");
      playerProps.put("genre", "News");
      playerProps.put("comscoreAppName", "evviVan");
      playerProps.put("comscorePublisherId", app.getString(R.string.comscore_publisher_id));
      playerProps.put("comscorePublisherSecret", "");
      playerProps.put("comscoreDomain", "");
      playerProps.put("comscoreStationTitle", "Start");
      mount(reactInstanceManager, themedContext, root, "AkamaiPlayerView", 11, playerProps, 0, width, width * 9 / 16);

      Map<String, Object> bannerProps = new LinkedHashMap<>();
      bannerProps.put("adSize", "banner");
      bannerProps.put("validAdSizes", JavaOnlyArray.of("banner"));
      bannerProps.put("amazonAdWidth", 320);
      bannerProps.put("amazonAdHeight", 50);
      bannerProps.put("adUnitID", "/6499/example/banner");
      bannerProps.put("subTopic", "news");
      bannerProps.put("pageId", "home");
      bannerProps.put("componentId", "start-banner");
      bannerProps.put("debuggerValue", "Enabled");
      bannerProps.put("adContentUrl", "https://www.evvivan.com/news");
      View banner = mount(reactInstanceManager, themedContext, root, "RNTBannerView", 21, bannerProps,
          width * 9 / 16, ViewGroup.LayoutParams.MATCH_PARENT, dp(activity.getResources().getDisplayMetrics(), 120));
      if (banner != null) {
        ViewManager manager = reactInstanceManager.createViewManager("RNTBannerView");
        manager.receiveCommand(banner, (Integer) manager.getCommandsMap().get("loadBanner"), null);
        System.out.println("RNTBannerView: sent loadBanner");
      }

      ((SystemCaptioningModule) reactInstanceManager.getNativeModule("SystemCaptioning"))
          .setCaptioningChangeListener(args -> System.out.println("SystemCaptioning -> JS: " + Arrays.toString(args)));

      mount(reactInstanceManager, themedContext, root, "BelsarioCastButtonView", 31, new LinkedHashMap<>(),
          width * 9 / 16 + dp(activity.getResources().getDisplayMetrics(), 120), dp(activity.getResources().getDisplayMetrics(), 48), dp(activity.getResources().getDisplayMetrics(), 48));

      for (int i = 0; i < 50; i++) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(100);
        printEvents(toJS.getEvents());
      }
      screenshot(activity.getWindow().getDecorView(), new File("target/screen.png"));

      Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("evvivan://remote/start-1"))
          .setClass(app, RemoteActivity.class);
      Robolectric.buildActivity(RemoteActivity.class, deepLink).setup();
      List<String> videoIds = DeviceUiManager.getFlowManager().getDeepLinkHandler().getVideoIds();
      System.out.println("RemoteActivity: deep link " + deepLink.getData() + " -> video " + videoIds.get(videoIds.size() - 1));
    } finally {
      server.stop(0);
    }
  }

  /** Makes the view JS names, sets its props through the manager's @ReactProp setters and places it in the root. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private View mount(ReactInstanceManager reactInstanceManager, ThemedReactContext context, ReactRootView root,
      String name, int tag, Map<String, Object> props, int top, int width, int height) throws Exception {
    ViewManager manager = reactInstanceManager.createViewManager(name);
    if (manager == null) {
      System.out.println(name + ": not registered yet");
      return null;
    }
    View view = manager.createView(tag, context);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
    params.topMargin = top;
    root.addView(view, params);
    for (Map.Entry<String, Object> prop : props.entrySet()) {
      for (Method setter : manager.getClass().getMethods()) {
        ReactProp reactProp = setter.getAnnotation(ReactProp.class);
        if (reactProp != null && reactProp.name().equals(prop.getKey())) {
          setter.invoke(manager, view, prop.getValue());
        }
      }
    }
    mounted.put(tag, name);
    System.out.println(name + ": mounted with " + props.keySet());
    return view;
  }

  private void printEvents(List<RecordingEventEmitter.Event> events) {
    for (; printedEvents < events.size(); printedEvents++) {
      RecordingEventEmitter.Event event = events.get(printedEvents);
      System.out.println(mounted.get(event.viewId) + " -> JS: " + event.name + " " + event.data);
    }
  }

  private static HttpServer serveStream(File dir) throws Exception {
    File stream = new File(dir, "stream");
    stream.mkdirs();
    StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n"
        + "#EXT-X-MEDIA-SEQUENCE:0\n");
    byte[] nullPackets = new byte[188 * 16];
    Arrays.fill(nullPackets, (byte) 0xFF);
    for (int i = 0; i < nullPackets.length; i += 188) {
      nullPackets[i] = 0x47;
      nullPackets[i + 1] = 0x1F;
      nullPackets[i + 3] = 0x10;
    }
    for (int i = 0; i < 3; i++) {
      playlist.append("#EXTINF:4.0,\nsegment").append(i).append(".ts\n");
      Files.write(new File(stream, "segment" + i + ".ts").toPath(), nullPackets);
    }
    playlist.append("#EXT-X-ENDLIST\n");
    Files.write(new File(stream, "index.m3u8").toPath(), playlist.toString().getBytes(StandardCharsets.UTF_8));
    Files.write(new File(stream, "captions.vtt").toPath(),
        "WEBVTT\n\n00:00.000 --> 00:04.000\nevviVan start\n".getBytes(StandardCharsets.UTF_8));

    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      File file = new File(dir, exchange.getRequestURI().getPath());
      if (!file.isFile()) {
        exchange.sendResponseHeaders(404, -1);
      } else {
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(body);
        }
      }
      exchange.close();
    });
    server.start();
    return server;
  }

  private static void screenshot(View decorView, File png) throws Exception {
    DisplayMetrics metrics = decorView.getResources().getDisplayMetrics();
    decorView.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
    decorView.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
    decorView.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen: " + png.getPath());
  }

  private static int dp(DisplayMetrics metrics, int dp) {
    return Math.round(dp * metrics.density);
  }

  private static String toString(Bundle bundle) {
    Map<String, Object> values = new LinkedHashMap<>();
    for (String key : bundle.keySet()) {
      values.put(key, bundle.get(key));
    }
    return values.toString();
  }
}
