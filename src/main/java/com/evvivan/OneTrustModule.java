package com.evvivan;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Keeps the consent platform's IAB US Privacy string where the banner ads read it
 * (ReactPublisherAdView: "IABUSPrivacy_String" in "<package>_preferences").
 */
public class OneTrustModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  public OneTrustModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "OneTrust";
  }

  @ReactMethod
  public void setUSPrivacyString(String usPrivacyString) {
    // The file and key names must match what the banner ads read. putString with null removes the
    // key, and apply() updates memory at once but writes to disk in the background.
    reactContext.getSharedPreferences(reactContext.getPackageName() + "_preferences", Context.MODE_PRIVATE)
        .edit()
        .putString("IABUSPrivacy_String", usPrivacyString)
        .apply();
  }
}
