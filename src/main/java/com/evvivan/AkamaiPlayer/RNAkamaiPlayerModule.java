/*
 * A React Native native module that registers under the JavaScript name RNAkamaiPlayer and keeps
 * the application context it was built with.
 */
package com.evvivan.AkamaiPlayer;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RNAkamaiPlayerModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  public RNAkamaiPlayerModule(ReactApplicationContext reactContext) {
      super(reactContext);
      this.reactContext = reactContext;
  }

  @Override
  public String getName() {
      return "RNAkamaiPlayer";
  }
}
