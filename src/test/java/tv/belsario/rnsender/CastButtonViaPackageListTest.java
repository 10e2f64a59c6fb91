package tv.belsario.rnsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CastButtonViaPackageListTest {

  @Test
  @SuppressWarnings({"rawtypes", "unchecked"})
  public void packageListRegistersTheCastButtonView() {
    Application app = RuntimeEnvironment.getApplication();
    ReactNativeHost host = new ReactNativeHost(app) {
      @Override
      public boolean getUseDeveloperSupport() {
        return false;
      }

      @Override
      protected List<ReactPackage> getPackages() {
        return new PackageList(this).getPackages();
      }
    };
    ReactApplicationContext reactContext = new ReactApplicationContext(app);
    ViewManager castButtonManager = null;
    for (ReactPackage reactPackage : new PackageList(host).getPackages()) {
      for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
        if (manager.getName().equals("BelsarioCastButtonView")) {
          castButtonManager = manager;
        }
      }
    }
    View view = castButtonManager.createView(12, new ThemedReactContext(reactContext, app));
    assertTrue(view instanceof BelsarioCastButtonView);
    assertEquals(12, view.getId());
    castButtonManager.onDropViewInstance(view);
  }
}
