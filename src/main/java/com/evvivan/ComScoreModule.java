/*
 * Lets JS record the user's consent as a persistent label on the comScore publisher configuration.
 * The configuration is looked up by the publisher id in the app's string resources, the label is
 * set, and a hidden event is sent. The same label name and value type are used at start, so JS
 * calls overwrite the value set there.
 */
package com.evvivan;

import com.akamai.amp.analytics.comscorestreamsense.UserConsent;
import com.akamai.amp.utils.LogManager;
import com.comscore.Analytics;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/** Applies the user's consent to the comScore publisher that MainApplication configured at start. */
public class ComScoreModule extends ReactContextBaseJavaModule {

  private static final String TAG = "ComScoreModule";
  // the label ComscoreStreamsense.onApplicationCreate sets from UserConsent
  private static final String USER_CONSENT_LABEL = "cs_ucfr";

  private final ReactApplicationContext reactContext;

  public ComScoreModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "ComScore";
  }

  @ReactMethod
  public void setUserConsent(boolean consent) {
    // true maps to CONSENT and false to NO_CONSENT; the enum's getValue is what is stored under
    // the label.
    UserConsent userConsent = consent ? UserConsent.CONSENT : UserConsent.NO_CONSENT;
    String publisherId = reactContext.getString(R.string.comscore_publisher_id);
    Analytics.getConfiguration().getPublisherConfiguration(publisherId)
        .setPersistentLabel(USER_CONSENT_LABEL, userConsent.getValue());
    // Sent after the label changes, so the event carries the new consent value.
    Analytics.notifyHiddenEvent();
    LogManager.log(TAG, "setUserConsent " + userConsent);
  }
}
