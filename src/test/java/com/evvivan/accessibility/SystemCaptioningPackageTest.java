/*
 * Checks that the captioning package's first native module, named SystemCaptioning, answers a
 * registered callback once with the current captioning state. After that, each later system change
 * is expected to go to JS as a captioningChange event through RCTEventEmitter. The test flips
 * CaptioningManager through Robolectric's shadow and idles the main looper after each flip so that
 * queued work runs before the asserts. Passing null as the listener is expected to stop any
 * further callbacks and events.
 */
package com.evvivan.accessibility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.accessibility.CaptioningManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.events.RecordingEventEmitter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemCaptioningPackageTest {

  @Test
  public void callbackGetsCurrentStateOnceThenEachChangeIsAnEvent() {
    Application app = RuntimeEnvironment.getApplication();
    CaptioningManager captioning = (CaptioningManager) app.getSystemService(Context.CAPTIONING_SERVICE);
    ReactPackage reactPackage = new SystemCaptioningPackage();
    ReactApplicationContext reactContext = new ReactApplicationContext(app);
    // The cast only works because RCTEventEmitter resolves to a RecordingEventEmitter here; it
    // records each emitted event's name and data for the asserts below.
    RecordingEventEmitter toJS = (RecordingEventEmitter) reactContext.getJSModule(RCTEventEmitter.class);
    List<NativeModule> modules = reactPackage.createNativeModules(reactContext);
    SystemCaptioningModule module = (SystemCaptioningModule) modules.get(0);
    assertEquals("SystemCaptioning", module.getName());

    List<Object> received = new ArrayList<>();
    // Only the first callback argument is kept, so received grows by one element for each callback
    // invocation.
    module.setCaptioningChangeListener(args -> received.add(args[0]));
    shadowOf(captioning).setEnabled(true);
    // Runs the tasks queued on the main looper before the next flip, so each change is seen on its
    // own.
    ShadowLooper.idleMainLooper();
    shadowOf(captioning).setEnabled(false);
    ShadowLooper.idleMainLooper();
    // a bridge callback answers once
    assertEquals(Arrays.asList(false), received);
    assertEquals(Arrays.asList("captioningChange {enabled=true}", "captioningChange {enabled=false}"),
        toJS.getEvents().stream().map(e -> e.name + " " + e.data).collect(Collectors.toList()));

    // Clearing the listener is expected to unregister from system changes: the flip below adds
    // neither a callback value nor a third event.
    module.setCaptioningChangeListener(null);
    shadowOf(captioning).setEnabled(true);
    ShadowLooper.idleMainLooper();
    assertEquals(1, received.size());
    assertEquals(2, toJS.getEvents().size());
  }
}
