package com.evvivan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Map;

public class MainActivity extends ReactActivity {

  private static final String TAG = "MainActivity";

  /**
   * Notification extras from the launching intent, held until the first getLaunchOptions call
   * hands them over.
   */
  private Bundle pendingNotification;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Capture any pending notifications before super.onCreate()
    pendingNotification = getPendingNotification();

    // Draw edge-to-edge only on API 28 or higher
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // Transparent bars plus LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION let content draw beneath
      // the status and navigation bars; below API 28 the system defaults stay.
      Window window = getWindow();
      window.setStatusBarColor(Color.TRANSPARENT);
      window.setNavigationBarColor(Color.TRANSPARENT);
      window.getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    // Passing null discards any saved instance state, so a recreated activity starts the React
    // root fresh instead of restoring saved views.
    super.onCreate(null);

    ReactInstanceManager reactInstanceManager = getReactNativeHost().getReactInstanceManager();
    initializeFlipper(this, reactInstanceManager);

    // The listener only logs each adapter's description and latency; nothing in startup waits for
    // it.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
        Log.d(TAG, "GAM onInitializationComplete listener called");
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (String adapterClass : statusMap.keySet()) {
          AdapterStatus status = statusMap.get(adapterClass);
          Log.d(TAG, String.format("GAM Adapter name: %s, Description: %s, Latency: %d",
                 adapterClass, status.getDescription(), status.getLatency()));
        }
      }
    });
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Later getIntent calls see the newest intent, but getPendingNotification runs only in
    // onCreate, so notifications arriving now are not passed as launch options.
    setIntent(intent);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // React is told of the change first, then an "onConfigurationChanged" broadcast carries the
    // new Configuration to any receivers.
    getReactInstanceManager().onConfigurationChanged(this, newConfig);
    Intent intent = new Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfig);
    this.sendBroadcast(intent);
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new MainActivityDelegate(this, getMainComponentName()) {

      @Override
      protected Bundle getLaunchOptions() {
        Bundle initialProperties = new Bundle();
        // The build version is always sent; the notification is added only when it has a
        // destinationType.
        initialProperties.putString("android_build_version", BuildConfig.VERSION_NAME);

        // If a pending notification exists and contains the 'destinationType' key
        // then provide it as part of the initial props; otherwise do nothing
        if ( pendingNotification != null
          && pendingNotification.containsKey("destinationType"))
        {
          initialProperties.putBundle("android_notification_info", pendingNotification);
        }

        // Clear the pending notification so it is only handed over once
        pendingNotification = null;

        return initialProperties;
      }
    };
  }

  @Override
  protected void onResume() {
    super.onResume();
    MainApplication application = (MainApplication) getApplicationContext();
    // Refreshes the advertising ID and tracking flag on every resume; the work runs in the
    // background, so values read right afterwards may still be the old ones.
    application.getAdInfo();
  }

  /**
   * Captures pending notification data if it exists. Returns null if it does not.
   * @return pending notification data or null
   */
  private Bundle getPendingNotification() {
    // At this point getIntent is the intent that launched the activity, since onCreate calls this
    // before super.onCreate and before any onNewIntent.
    Intent intent = getIntent();

    // Get any notification data from the intent that launched the app
    Bundle notificationData = intent.getExtras();

    // If the notification data contains a nested 'notification' bundle
    // then drill down into it to extract the attributes
    if (notificationData != null
      && notificationData.containsKey("notification")) {
      // getBundle returns null when "notification" holds something other than a Bundle, so the
      // result can be null here.
      notificationData = notificationData.getBundle("notification");
    }

    // Sanitize the notification data for JS consumption
    if (notificationData != null) {
      try {
        // If sanitizing throws, the unsanitized data is returned as it is.
        notificationData = JsConversionKt.sanitizeForJS(notificationData);
      } catch (Exception exception) {
        Log.w(TAG, "Failed to sanitize the pending notification", exception);
      }
    }

    return notificationData;
  }

  /**
   * No-op Flipper hook.
   * @param context some context
   * @param reactInstanceManager the react instance manager
   */
  private static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) { }

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "evviVan";

  }

  /** @noinspection deprecation*/
  public static class MainActivityDelegate extends ReactActivityDelegate {
    public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
      super(activity, mainComponentName);
    }

    @Override
    protected ReactRootView createRootView() {
      ReactRootView reactRootView = new ReactRootView(getContext());
      // Fabric and the concurrent root stay off, matching the TurboModules flag disabled in
      // MainApplication.
      reactRootView.setIsFabric(false);
      return reactRootView;
    }

    @Override
    protected boolean isConcurrentRootEnabled() {
      return false;
    }
  }
}
