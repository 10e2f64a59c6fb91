/*
 * Launches the app under Robolectric and checks what MainApplication and MainActivity set up: SDKs
 * started with their configured keys, the React host's native modules and view managers, the root
 * component's launch options, window flags, reading of the ad id, and forwarding of configuration
 * changes. Helpers reach the application and its ReactInstanceManager, launch MainActivity with a
 * notification bundle in its intent, and read the ReactRootView as the first child of the content
 * view. The ad id and limit flag are read off the main thread, so a test calls awaitAdInfo before
 * it checks them.
 */
package com.evvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.cloudinary.android.MediaManager;
import com.comscore.Analytics;
import com.comscore.CallLog;
import com.evvivan.databinding.ActivityMainBinding;
import com.evvivan.databinding.AmpBinding;
import com.evvivan.databinding.AmpUiInlineBinding;
import com.evvivan.databinding.LaunchScreenBinding;
import com.evvivan.databinding.ViewAdDebugButtonBinding;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.soloader.SoLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import tv.belsario.rnsender.BelsarioBootstrap;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  private static MainApplication app() {
    return (MainApplication) RuntimeEnvironment.getApplication();
  }

  private static ReactInstanceManager reactInstanceManager() {
    return app().getReactNativeHost().getReactInstanceManager();
  }

  /** Waits for MainApplication.getAdInfo: AsyncTask.execute runs its tasks one after another. */
  private static void awaitAdInfo() throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    // The latch counts down only when this task runs; if it doesn't within 10 s, the assertion
    // fails.
    AsyncTask.execute(done::countDown);
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  private static ActivityController<MainActivity> launch(Bundle notification) {
    Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("notification", notification);
    // setup takes the activity through create, start, postCreate, resume and visible, so the
    // launch is complete before a test reads the activity.
    return Robolectric.buildActivity(MainActivity.class, intent).setup();
  }

  private static ReactRootView rootView(MainActivity activity) {
    return (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  @Test
  public void startInitialisesTheSdksAndTheHostGivesEveryPackage() {
    MainApplication app = app();
    assertTrue(SoLoader.isInitialized());
    assertEquals("placeholder-belsario-app-id", BelsarioBootstrap.getInstance().getAppId());
    // generate appends the public id logo to the upload path of the configured cloud.
    assertEquals("https://res.cloudinary.com/placeholder-cloud/image/upload/logo",
        MediaManager.get().url().generate("logo"));
    // comScore: app name, version, publisher with no consent (limit-ad-tracking is on until the ad id is read)
    List<String> calls = CallLog.calls();
    assertTrue(calls.contains("Configuration.addClient(PublisherConfiguration{publisherId=placeholder-publisher-id,"
        + " persistentLabels={cs_ucfr=0}})"));
    assertTrue(calls.contains("Configuration.setApplicationName(evviVan)"));
    assertTrue(calls.contains("Configuration.setApplicationVersion(46.2.1)"));
    // Analytics.start has to be the last recorded comScore call, after every configuration step.
    assertEquals("Analytics.start()", calls.get(calls.size() - 1));
    // APS has the app key: a slot gets a bid
    List<Object> answers = new ArrayList<>();
    DTBAdRequest bid = new DTBAdRequest();
    // The slot id comes from the app's resources. The test passes only if the first answer is a
    // bid response rather than an AdError.
    bid.setSizes(new DTBAdSize(320, 50, app.getString(R.string.AMAZON_AD_AND_ID_320X50)));
    bid.loadAd(new DTBAdCallback() {
      @Override
      public void onFailure(AdError adError) {
        answers.add(adError);
      }

      @Override
      public void onSuccess(DTBAdResponse response) {
        answers.add(response);
      }
    });
    // Idling the main looper delivers the callback before the answers are read.
    ShadowLooper.idleMainLooper();
    assertTrue(answers.get(0) instanceof DTBAdResponse);

    ReactInstanceManager manager = reactInstanceManager();
    // The host has to return the same manager on each call.
    assertTrue(manager == app.getReactNativeHost().getReactInstanceManager());
    for (String module : Arrays.asList("SettingsLauncher", "ComScore", "RNAkamaiPlayer", "SystemCaptioning",
        "OneTrust", "Cloudinary")) {
      assertNotNull(module, manager.getNativeModule(module));
    }
    for (String view : Arrays.asList("RNTBannerView", "AkamaiPlayerView", "BelsarioCastButtonView")) {
      assertNotNull(view, manager.createViewManager(view));
    }
    // No activity has resumed in this test, so the ad id is still -1 and limit-ad-tracking is
    // still on.
    assertEquals("-1", app.getAdId());
    assertTrue(app.getIsLAT());
  }

  @Test
  public void mainActivityStartsTheRootComponentWithItsLaunchOptions() throws InterruptedException {
    // Puts an advertising id into secure settings; later in this test it must come back from
    // getAdInfo.
    Settings.Secure.putString(app().getContentResolver(), "advertising_id", "38400000-8cf0-11bd-b23e-10b96e4ef00d");
    Bundle nested = new Bundle();
    nested.putLong("id", 7L);
    // The bundle holds one value of each kind the sanitiser handles, plus an Intent, which it must
    // drop.
    Bundle notification = new Bundle();
    notification.putString("destinationType", "video");
    notification.putInt("count", 2);
    notification.putBoolean("breaking", true);
    notification.putCharSequence("title", "Storm");
    notification.putLongArray("ids", new long[] {1L, 2L});
    notification.putBundle("extra", nested);
    notification.putParcelable("action", new Intent("open"));
    ActivityController<MainActivity> controller = launch(notification);
    MainActivity activity = controller.get();

    ReactRootView root = rootView(activity);
    assertEquals("evviVan", root.getJSModuleName());
    Bundle options = root.getAppProperties();
    assertEquals("46.2.1", options.getString("android_build_version"));
    // sanitised for JS: strings, ints, booleans kept; char sequences as strings; other numbers as doubles,
    // arrays as lists, nested bundles sanitised; other values left out
    Bundle info = options.getBundle("android_notification_info");
    assertEquals("video", info.getString("destinationType"));
    assertEquals(2, info.get("count"));
    assertEquals(true, info.get("breaking"));
    assertEquals("Storm", info.get("title"));
    // The long array comes back as a list of doubles, with 1L and 2L as 1.0 and 2.0, and the
    // nested long 7 comes back as 7.0.
    assertEquals(Arrays.asList(1.0, 2.0), info.get("ids"));
    assertEquals(7.0, info.getBundle("extra").get("id"));
    assertFalse(info.containsKey("action"));

    // edge to edge
    assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
    // The visibility must equal exactly these two flags, with no others set.
    assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION,
        activity.getWindow().getDecorView().getSystemUiVisibility());
    // Mobile Ads started: each adapter logged
    ShadowLooper.idleMainLooper();
    // Once the main looper runs, each mediation adapter's status is logged under the MainActivity
    // tag; the AdMob adapter's line is checked.
    assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
        .anyMatch(log -> log.msg.startsWith("GAM Adapter name: com.google.ads.mediation.admob.AdMobAdapter")));
    // resumed: the ad id and limit flag were read
    awaitAdInfo();
    assertEquals("38400000-8cf0-11bd-b23e-10b96e4ef00d", app().getAdId());
    // With an id present, limit-ad-tracking reads false.
    assertFalse(app().getIsLAT());

    // a configuration change reaches RN and is broadcast
    Configuration landscape = new Configuration(activity.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(landscape);
    assertEquals(Configuration.ORIENTATION_LANDSCAPE, reactInstanceManager().getConfiguration().orientation);
    List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
    // Only the latest broadcast is checked; it must carry the new configuration in its newConfig
    // extra.
    Intent broadcast = broadcasts.get(broadcasts.size() - 1);
    assertEquals("onConfigurationChanged", broadcast.getAction());
    assertEquals(Configuration.ORIENTATION_LANDSCAPE,
        ((Configuration) broadcast.getParcelableExtra("newConfig")).orientation);
    // a new intent replaces the current one
    Intent next = new Intent(Intent.ACTION_VIEW);
    controller.newIntent(next);
    // An identity check: the activity must store the very Intent object it was given.
    assertTrue(activity.getIntent() == next);
  }

  @Test
  public void launchWithoutDestinationTypeOnADeviceWithoutAnAdId() throws InterruptedException {
    Bundle notification = new Bundle();
    notification.putString("title", "Storm");
    MainActivity activity = launch(notification).get();
    Bundle options = rootView(activity).getAppProperties();
    // Without destinationType no notification info is added at all, even though the bundle has a
    // title.
    assertFalse(options.containsKey("android_notification_info"));
    assertEquals("46.2.1", options.getString("android_build_version"));
    awaitAdInfo();
    // No advertising id is set in this test, so the id stays -1 and limit-ad-tracking stays on.
    assertEquals("-1", app().getAdId());
    assertTrue(app().getIsLAT());
  }

  @Test
  public void handAddedModulesDoTheirOneThing() {
    MainApplication app = app();
    ReactInstanceManager manager = reactInstanceManager();

    ((SettingsLauncherModule) manager.getNativeModule("SettingsLauncher")).openSettings();
    Intent settings = shadowOf(app).getNextStartedActivity();
    // openSettings must start the system app-details screen, with this app's package as its data.
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:com.evvivan", settings.getDataString());

    ComScoreModule comScore = (ComScoreModule) manager.getNativeModule("ComScore");
    // Consent true sets cs_ucfr to 1 in the publisher's labels and false sets it to 0, and the
    // last comScore call recorded after the change is notifyHiddenEvent.
    comScore.setUserConsent(true);
    assertTrue(Analytics.getConfiguration().getPublisherConfiguration("placeholder-publisher-id").toString()
        .contains("cs_ucfr=1"));
    comScore.setUserConsent(false);
    assertTrue(Analytics.getConfiguration().getPublisherConfiguration("placeholder-publisher-id").toString()
        .contains("cs_ucfr=0"));
    List<String> calls = CallLog.calls();
    assertEquals("Analytics.notifyHiddenEvent()", calls.get(calls.size() - 1));

    ((OneTrustModule) manager.getNativeModule("OneTrust")).setUSPrivacyString("1YNN");
    // The US privacy string has to land in the default shared preferences under
    // IABUSPrivacy_String.
    assertEquals("1YNN", app.getSharedPreferences("com.evvivan_preferences", Context.MODE_PRIVATE)
        .getString("IABUSPrivacy_String", ""));

    List<Object> urls = new ArrayList<>();
    ((CloudinaryModule) manager.getNativeModule("Cloudinary")).url("news/storm", args -> urls.add(args[0]));
    assertEquals(Arrays.asList("https://res.cloudinary.com/placeholder-cloud/image/upload/news/storm"), urls);
  }

  @Test
  public void bindingsInflateAndBindTheirLayouts() {
    LayoutInflater inflater = LayoutInflater.from(app());
    // Each view binding inflates its layout and exposes its views by id.
    assertNotNull(LaunchScreenBinding.inflate(inflater).getRoot());
    assertEquals(R.id.adDebugButton, ViewAdDebugButtonBinding.inflate(inflater).adDebugButton.getId());
    ActivityMainBinding main = ActivityMainBinding.inflate(inflater);
    assertTrue(main.playerContainer == main.getRoot());
    assertEquals(R.id.logger, main.logger.getId());
    AmpBinding amp = AmpBinding.inflate(inflater);
    // The player container has to sit directly inside playerLayout.
    assertTrue(amp.playerViewCtrl.getParent() == amp.playerLayout);
    assertEquals(R.id.captionView, amp.captionView.getId());
    // the inline controls are merged into the overlay they are inflated into
    AmpUiInlineBinding controls = AmpUiInlineBinding.inflate(inflater, amp.playerControls);
    assertTrue(controls.getRoot() == amp.playerControls);
    assertEquals(R.id.cast, controls.cast.getId());
    assertEquals(R.id.androidsdk_seekbarCtrl, controls.androidsdkSeekbarCtrl.getId());
  }
}
