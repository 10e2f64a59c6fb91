/*
 * Tests the banner view manager that MainApplication's React Native host registers as
 * RNTBannerView. The banner helper builds view 7 with its props, and command 1 starts a load.
 * adViews finds the AdManagerAdView children, events() flattens what reached JS, and targeting
 * reads custom key-values from the last ad request. Together these cover the Ad Manager targeting,
 * the Amazon bid path, failing without a size, replacing the ad view, dropping the view, the debug
 * button and size parsing.
 */
package com.evvivan.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import com.evvivan.MainApplication;
import com.evvivan.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.RecordingEventEmitter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {
  /**
   * Set up again by mountManager before each test.
   */
  private MainApplication app;
  private ThemedReactContext context;
  private NativeAdViewManager manager;

  @Before
  public void mountManager() {
    app = (MainApplication) RuntimeEnvironment.getApplication();
    // Uses the app's own host, so the view manager comes from the packages that MainApplication
    // registers.
    ReactInstanceManager rn = app.getReactNativeHost().getReactInstanceManager();
    // Wraps the host's current ReactApplicationContext; events() reads RCTEventEmitter from this
    // same context.
    context = new ThemedReactContext((ReactApplicationContext) rn.getCurrentReactContext(), app);
    manager = (NativeAdViewManager) rn.createViewManager("RNTBannerView");
  }

  /**
   * Builds view 7 with every prop a load uses: ad unit, named size, one valid size, Amazon width
   * and height as given, topic, page and component ids, content URL, and the debugger off.
   */
  private ReactPublisherAdView banner(String adSize, int amazonWidth, int amazonHeight) {
    ReactPublisherAdView view = manager.createView(7, context);
    manager.setAdUnitID(view, "/6499/example/banner");
    manager.setAdSize(view, adSize);
    // Valid sizes use the same {width,height} text that convertAdSize parses; the load test
    // expects this 320x100 size on the ad view.
    manager.setValidAdSizes(view, JavaOnlyArray.of("{320,100}"));
    manager.setAmazonAdWidth(view, amazonWidth);
    manager.setAmazonAdHeight(view, amazonHeight);
    manager.setSubTopic(view, "weather");
    manager.setPageId(view, "home");
    manager.setComponentId(view, "c-42");
    manager.setAdContentUrl(view, "https://evvivan.test/story/1");
    manager.setDebuggerValue(view, "Disabled");
    return view;
  }

  /**
   * Collects only direct children that are AdManagerAdView; tests take element 0, so a view
   * without one fails there with IndexOutOfBoundsException.
   */
  private static List<AdManagerAdView> adViews(ReactPublisherAdView view) {
    List<AdManagerAdView> found = new ArrayList<>();
    for (int i = 0; i < view.getChildCount(); i++) {
      if (view.getChildAt(i) instanceof AdManagerAdView) found.add((AdManagerAdView) view.getChildAt(i));
    }
    return found;
  }

  private List<String> events() {
    List<String> out = new ArrayList<>();
    for (RecordingEventEmitter.Event e :
        ((RecordingEventEmitter) context.getJSModule(RCTEventEmitter.class)).getEvents()) {
      // Each event becomes "viewId name data", for example "7 onAdOpened null" for an event that
      // carries no data.
      out.add(e.viewId + " " + e.name + " " + e.data);
    }
    return out;
  }

  private List<String> targeting(AdManagerAdRequest request, String... keys) {
    List<String> values = new ArrayList<>();
    // Bundle.getString gives null for an absent key, which would show up as a null entry in the
    // compared list.
    for (String key : keys) values.add(request.getCustomTargeting().getString(key));
    return values;
  }

  @Test
  public void loadBannerAsksAdManagerWithTargetingAndTellsJs() {
    // commit() writes synchronously, so the US privacy string is stored before the load; the test
    // expects it copied into the AdMob network extras.
    app.getSharedPreferences("com.evvivan_preferences", Context.MODE_PRIVATE)
        .edit().putString("IABUSPrivacy_String", "1YNN").commit();
    ReactPublisherAdView view = banner("banner", 0, 0);
    // Command id 1 starts loadBanner, as the debug log in a later test shows; the idle lets the
    // posted load work and listener callbacks finish.
    manager.receiveCommand(view, 1, null);
    ShadowLooper.idleMainLooper();

    AdManagerAdView adView = adViews(view).get(0);
    AdManagerAdRequest request = adView.getLastRequest();
    // rdid carries the app's ad id, is_lat is 1 and idtype is adid; the last three come from the
    // subTopic, pageId and componentId props.
    assertEquals(Arrays.asList(app.getAdId(), "1", "adid", "weather", "home", "c-42"),
        targeting(request, "rdid", "is_lat", "idtype", "topic_section", "pgid", "guid"));
    assertEquals("1YNN", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("IABUSPrivacy_String"));
    assertEquals("https://evvivan.test/story/1", request.getContentUrl());
    // The ad view takes the single valid size, 320x100, not the named banner size of 320x50.
    assertEquals(new AdSize(320, 100), adView.getAdSize());

    // The listeners are called directly, and each call should add one JS event after the two load
    // events.
    adView.getAdListener().onAdOpened();
    adView.getAdListener().onAdClosed();
    adView.getAppEventListener().onAppEvent("refresh", "30");
    // Numbers arrive as doubles, as in width=320.0; source is GAM here, while the Amazon test
    // expects DTB.
    assertEquals(Arrays.asList(
        "7 onSizeChange {width=320.0, height=100.0}",
        "7 onAdLoaded {loaded=true, source=GAM}",
        "7 onAdOpened null",
        "7 onAdClosed null",
        "7 onAppEvent {name=refresh, info=30}"), events());
  }

  @Test
  public void listedAmazonSizeBidsFirstAndCarriesTheBid() {
    // The Amazon size 300x250 equals mediumRectangle; the test expects an amzn_b bid and the slot
    // 300x250 beside the usual targeting.
    ReactPublisherAdView view = banner("mediumRectangle", 300, 250);
    manager.receiveCommand(view, 1, null);
    ShadowLooper.idleMainLooper();

    AdManagerAdRequest request = adViews(view).get(0).getLastRequest();
    assertNotNull(request.getCustomTargeting().getString("amzn_b"));
    assertEquals(Arrays.asList("300x250", app.getAdId(), "weather"),
        targeting(request, "amznslots", "rdid", "topic_section"));
    // Index 1 skips the size change event that comes first, as in the load test.
    assertEquals("7 onAdLoaded {loaded=true, source=DTB}", events().get(1));
  }

  @Test
  public void failsWithoutSizeAndANewAdUnitReplacesTheAdView() {
    // No size props are set, so the load is expected to fail with ERROR_CODE_INVALID_REQUEST.
    ReactPublisherAdView view = manager.createView(7, context);
    manager.setAdUnitID(view, "/6499/example/banner");
    // Setting the ad unit alone already adds an AdManagerAdView child.
    AdManagerAdView first = adViews(view).get(0);
    manager.receiveCommand(view, 1, null);
    ShadowLooper.idleMainLooper();
    // The error code is compared as a double because numbers in event data print that way.
    assertEquals(Arrays.asList("7 onAdFailedToLoad {errorCode=" + (double) AdRequest.ERROR_CODE_INVALID_REQUEST + "}"),
        events());

    // A new ad unit id replaces the child instead of adding a second one: there is still one
    // child, it is a different object, and it carries the new id.
    manager.setAdUnitID(view, "/6499/example/other");
    List<AdManagerAdView> now = adViews(view);
    assertEquals(1, now.size());
    assertNotSame(first, now.get(0));
    assertEquals("/6499/example/other", now.get(0).getAdUnitId());
  }

  @Test
  public void droppedBannerDestroysItsAdView() {
    ReactPublisherAdView view = banner("banner", 0, 0);
    manager.receiveCommand(view, 1, null);
    // The view is dropped right after the load command and before the looper idles; the ad view is
    // then expected to have no children and no JS events to have been sent.
    manager.onDropViewInstance(view);
    ShadowLooper.idleMainLooper();
    assertEquals(0, adViews(view).get(0).getChildCount());
    assertEquals(new ArrayList<String>(), events());
  }

  @Test
  public void debugButtonCopiesTheLogUntilDisabled() {
    ReactPublisherAdView view = banner("banner", 0, 0);
    // The debug button is found by id inside the banner and stays hidden while the debugger value
    // is Disabled.
    View button = view.findViewById(R.id.adDebugButton);
    ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(View.GONE, button.getVisibility());

    // The button is checked only after a load and an idle, so the new debugger value has been
    // applied by then.
    manager.setDebuggerValue(view, "Enabled");
    manager.receiveCommand(view, 1, null);
    ShadowLooper.idleMainLooper();
    assertEquals(View.VISIBLE, button.getVisibility());
    // A click copies the log, headed by the same header AdLogger writes, and shows a toast.
    button.performClick();
    String log = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    assertEquals("TIME, PROCESS, STATE, NAME, VALUE", log.split("\n")[0]);
    // Entries use the process name Banner, with states such as "loadBanner - start" and
    // "adListener - onAdLoaded".
    assertEquals(true, log.contains(", Banner, loadBanner - start, adUnitId, /6499/example/banner\n"));
    assertEquals(true, log.contains(", Banner, adListener - onAdLoaded, will resize to (px), "));
    assertEquals("Log Copied to Clipboard", ShadowToast.getTextOfLatestToast());

    manager.setDebuggerValue(view, "Disabled");
    manager.receiveCommand(view, 1, null);
    ShadowLooper.idleMainLooper();
    assertEquals(View.GONE, button.getVisibility());
    button.performClick();
    // Once the debugger is disabled, a click puts an empty string on the clipboard, matching the
    // empty log AdLogger gives after stopAndCleanup.
    assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void convertAdSizeReadsNamedCustomAndAdaptiveSizes() {
    String[] names = {"banner", "largeBanner", "mediumRectangle", "fullBanner", "leaderboard"};
    AdSize[] sizes = {AdSize.BANNER, AdSize.LARGE_BANNER, AdSize.MEDIUM_RECTANGLE, AdSize.FULL_BANNER,
        AdSize.LEADERBOARD};
    // Each named size maps to the AdSize constant of the same name.
    for (int i = 0; i < names.length; i++) assertEquals(sizes[i], NativeAdsUtilsKt.convertAdSize(names[i], app));
    // "{w,h}" gives a fixed size; a third part, adaptiveInline, gives an inline adaptive size for
    // width 360 in the current orientation.
    assertEquals(new AdSize(250, 90), NativeAdsUtilsKt.convertAdSize("{250,90}", app));
    assertEquals(AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(app, 360),
        NativeAdsUtilsKt.convertAdSize("{360,0,adaptiveInline}", app));
    // A non-numeric part, or the WxH form, returns null rather than throwing.
    assertNull(NativeAdsUtilsKt.convertAdSize("{250,x}", app));
    assertNull(NativeAdsUtilsKt.convertAdSize("300x250", app));
  }
}
