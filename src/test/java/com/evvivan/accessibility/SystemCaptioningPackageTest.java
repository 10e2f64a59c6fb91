package com.evvivan.accessibility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.accessibility.CaptioningManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
  public void callbackGetsCurrentStateThenEachChange() {
    Application app = RuntimeEnvironment.getApplication();
    CaptioningManager captioning = (CaptioningManager) app.getSystemService(Context.CAPTIONING_SERVICE);
    ReactPackage reactPackage = new SystemCaptioningPackage();
    List<NativeModule> modules = reactPackage.createNativeModules(new ReactApplicationContext(app));
    SystemCaptioningModule module = (SystemCaptioningModule) modules.get(0);
    assertEquals("SystemCaptioning", module.getName());

    List<Object> received = new ArrayList<>();
    module.setCaptioningChangeListener(args -> received.add(args[0]));
    shadowOf(captioning).setEnabled(true);
    ShadowLooper.idleMainLooper();
    shadowOf(captioning).setEnabled(false);
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList(false, true, false), received);

    module.setCaptioningChangeListener(null);
    shadowOf(captioning).setEnabled(true);
    ShadowLooper.idleMainLooper();
    assertEquals(3, received.size());
  }
}
