// Stand-in for React Native's ReactActivityDelegate: makes the root view, starts the main component in it with
// the launch options, and forwards the activity's lifecycle to the instance manager.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  protected Bundle getLaunchOptions() {
    return null;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(getContext());
  }

  protected boolean isConcurrentRootEnabled() {
    return false;
  }

  protected Context getContext() {
    return activity;
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) activity.getApplication()).getReactNativeHost();
  }

  public ReactInstanceManager getReactInstanceManager() {
    return getReactNativeHost().getReactInstanceManager();
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  /**
   * Starts the app even when the component name is null, whereas React Native's delegate loads it
   * only for a non-null name.
   */
  protected void onCreate(Bundle savedInstanceState) {
    ReactRootView reactRootView = createRootView();
    reactRootView.startReactApplication(getReactInstanceManager(), mainComponentName, getLaunchOptions());
    activity.setContentView(reactRootView);
  }

  protected void onResume() {
    getReactInstanceManager().onHostResume(activity);
  }

  protected void onPause() {
    getReactInstanceManager().onHostPause(activity);
  }

  protected void onDestroy() {
    getReactInstanceManager().onHostDestroy(activity);
  }
}
