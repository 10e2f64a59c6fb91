/*
 * Checks the advertising id clients. A MobileAdvertisingIdClient built directly reports UNKNOWN
 * for both the id and limit-ad-tracking before any ad id exists. The cached singleton refreshes in
 * the background after BelsarioBootstrap initialization and an activity coming to the foreground,
 * and then reports the id upper-cased and tracking as false. After a stop, a cleared ad id and a
 * new start, the refreshed flag returns to UNKNOWN while the last known id is kept.
 */
package tv.belsario.utils.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import tv.belsario.rnsender.BelsarioBootstrap;
import tv.belsario.utils.Async.AsyncManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileCacheAdvertisingIdClientTest {

  /**
   * Queues a countdown behind earlier background work and waits up to 10 seconds; this proves the
   * refresh finished only if AsyncManager runs tasks in order.
   */
  private static void awaitBackgroundWork() throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    AsyncManager.runInBackground(done::countDown);
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  @Test
  public void refreshesOnForegroundAndAnswersUnknownWithoutAnAdId() throws InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    MobileAdvertisingIdClient direct = new MobileAdvertisingIdClient(app);
    assertEquals("UNKNOWN", direct.getDeviceIDFA());
    assertEquals("UNKNOWN", direct.getLimitAdTracking());

    // The ad id is placed in Settings.Secure under advertising_id before bootstrap, so the first
    // foreground refresh can find it.
    Settings.Secure.putString(app.getContentResolver(), "advertising_id", "38400000-8cf0-11bd-b23e-10b96e4ef00d");
    BelsarioBootstrap.getInstance().initialize(app, "test-app");
    MobileCacheAdvertisingIdClient cache = MobileCacheAdvertisingIdClient.getInstance();
    ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
    awaitBackgroundWork();
    assertEquals("false", cache.getLimitAdTracking());
    // The lower-case id stored above comes back upper-cased.
    assertEquals("38400000-8CF0-11BD-B23E-10B96E4EF00D", cache.getDeviceIDFA());

    // background, ad id reset away, foreground again: the flag is refreshed, the last known id kept
    activity.pause().stop();
    Settings.Secure.putString(app.getContentResolver(), "advertising_id", null);
    activity.start();
    awaitBackgroundWork();
    assertEquals("UNKNOWN", cache.getLimitAdTracking());
    assertEquals("38400000-8CF0-11BD-B23E-10B96E4EF00D", cache.getDeviceIDFA());
  }
}
