/*
 * Verifies that the autolinked PackageList registers a view manager named BelsarioCastButtonView.
 * An anonymous ReactNativeHost built on the Robolectric application returns PackageList's
 * packages, and its instance manager creates the view manager by name. The view made for tag 12
 * must be a BelsarioCastButtonView whose id is that tag, and it is then dropped through the same
 * manager.
 */
package tv.belsario.rnsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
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
    ReactInstanceManager instanceManager = new ReactNativeHost(app) {
      @Override
      public boolean getUseDeveloperSupport() {
        return false;
      }

      @Override
      protected List<ReactPackage> getPackages() {
        return new PackageList(this).getPackages();
      }
    }.getReactInstanceManager();
    ViewManager castButtonManager = instanceManager.createViewManager("BelsarioCastButtonView");
    ReactApplicationContext reactContext = (ReactApplicationContext) instanceManager.getCurrentReactContext();
    View view = castButtonManager.createView(12, new ThemedReactContext(reactContext, app));
    assertTrue(view instanceof BelsarioCastButtonView);
    // React Native's createView sets the React tag as the view id.
    assertEquals(12, view.getId());
    castButtonManager.onDropViewInstance(view);
  }
}
