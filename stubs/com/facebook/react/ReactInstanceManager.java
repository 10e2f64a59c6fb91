// Stand-in for React Native's ReactInstanceManager (the bridge and JS engine are native): builds the one
// ReactApplicationContext, instantiates every package's native modules and view managers once, and forwards the
// host activity's lifecycle and configuration changes to it.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  private static final String TAG = "ReactInstanceManager";

  private final ReactApplicationContext reactContext;
  private final List<NativeModule> nativeModules = new ArrayList<>();
  private final List<ViewManager> viewManagers = new ArrayList<>();
  private Configuration configuration;

  /**
   * Builds the context and all packages' modules at once; React Native creates its context in the
   * background, with getCurrentReactContext null until then.
   */
  ReactInstanceManager(Context applicationContext, List<ReactPackage> packages, String jsMainModuleName) {
    reactContext = new ReactApplicationContext(applicationContext);
    for (ReactPackage reactPackage : packages) {
      nativeModules.addAll(reactPackage.createNativeModules(reactContext));
      viewManagers.addAll(reactPackage.createViewManagers(reactContext));
    }
    Log.i(TAG, "JS module " + jsMainModuleName + ": " + nativeModules.size() + " native modules, "
        + viewManagers.size() + " view managers");
  }

  public ReactContext getCurrentReactContext() {
    return reactContext;
  }

  public NativeModule getNativeModule(String name) {
    for (NativeModule module : nativeModules) {
      if (module.getName().equals(name)) {
        return module;
      }
    }
    return null;
  }

  public ViewManager createViewManager(String viewManagerName) {
    for (ViewManager manager : viewManagers) {
      if (manager.getName().equals(viewManagerName)) {
        return manager;
      }
    }
    return null;
  }

  public void onHostResume(Activity activity) {
    reactContext.onHostResume(activity);
  }

  /**
   * Ignores the activity, while React Native's checks it is the current one.
   */
  public void onHostPause(Activity activity) {
    reactContext.onHostPause();
  }

  public void onHostDestroy(Activity activity) {
    reactContext.onHostDestroy();
  }

  public void onConfigurationChanged(Context updatedContext, Configuration newConfig) {
    Log.i(TAG, "onConfigurationChanged " + newConfig);
    configuration = newConfig;
  }

  /** The configuration last reported by the host activity, null before any change. */
  public Configuration getConfiguration() {
    return configuration;
  }
}
