// Stand-in for React Native's ReactContext (its bridge is native): a Context that forwards the host activity's
// lifecycle to LifecycleEventListeners and hands out the RCTEventEmitter, which records what is sent to JS.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.RecordingEventEmitter;

import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
  private final CopyOnWriteArraySet<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArraySet<>();
  private final RecordingEventEmitter eventEmitter = new RecordingEventEmitter();
  private Activity currentActivity;
  private boolean resumed;

  public ReactContext(Context base) {
    super(base);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void addLifecycleEventListener(final LifecycleEventListener listener) {
    lifecycleEventListeners.add(listener);
    if (resumed) {
      // as in React Native, a listener added while the host is resumed hears of it from the UI queue
      new Handler(Looper.getMainLooper()).post(() -> {
        if (resumed && lifecycleEventListeners.contains(listener)) {
          listener.onHostResume();
        }
      });
    }
  }

  public void onHostResume(Activity activity) {
    // The activity is held strongly here; React Native keeps only a weak reference.
    currentActivity = activity;
    resumed = true;
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    resumed = false;
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    resumed = false;
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostDestroy();
    }
    currentActivity = null;
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    if (jsInterface != RCTEventEmitter.class && jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
      throw new IllegalArgumentException("No JS module " + jsInterface.getName() + " in this stand-in");
    }
    return jsInterface.cast(eventEmitter);
  }
}
