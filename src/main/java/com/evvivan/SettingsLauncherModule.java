/*
 * Gives JS one call, under the name SettingsLauncher, that opens the system details screen for
 * this app's own package.
 */
package com.evvivan;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/** Opens this app's screen in the system settings (permissions, notifications...). */
public class SettingsLauncherModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  public SettingsLauncherModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "SettingsLauncher";
  }

  @ReactMethod
  public void openSettings() {
    // The package: URI built from the app's package name selects whose details screen opens.
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", reactContext.getPackageName(), null));
    // The React context is not an activity, and Android requires a new task when an activity is
    // started from a non-activity context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    reactContext.startActivity(intent);
  }
}
