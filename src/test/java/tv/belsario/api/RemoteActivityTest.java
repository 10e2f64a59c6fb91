/*
 * Checks how RemoteActivity handles its launch intent. A VIEW intent with a deep link URI is
 * expected to reach the deep link handler of DeviceUiManager's flow manager and the activity to
 * request portrait. A pending transaction set on DeviceUiManager's activity controller is expected
 * to run once when the intent carries PENDING_TRANSACTION_EXTRA, and the extra is then removed. A
 * launch with a plain intent is recorded in BelsarioContext as a cast notification tap, and back
 * press finishes the activity.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import tv.belsario.ui.DeviceUiManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteActivityTest {

  @Test
  public void deepLinkGoesToTheHandlerOnceAndThePendingTransactionRunsOnce() {
    // A one-element array lets the lambda count runs, since a lambda can only capture effectively
    // final locals.
    int[] transactions = {0};
    DeviceUiManager.getActivityController().setPendingTransaction(() -> transactions[0]++);
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("evvivan://remote/vid42"))
        .setClass(RuntimeEnvironment.getApplication(), RemoteActivity.class)
        .putExtra(RemoteActivity.PENDING_TRANSACTION_EXTRA, true);
    // The tap count before launch; comparing it after the resume shows that neither the deep link
    // launch nor the resume adds a tap.
    int taps = BelsarioContext.getInstance().getCastNotificationTaps().size();
    // setup() runs create, start, postCreate, resume and visible, so the intent has been handled
    // by the time it returns.
    ActivityController<RemoteActivity> controller = Robolectric.buildActivity(RemoteActivity.class, intent).setup();
    RemoteActivity activity = controller.get();

    List<String> videoIds = DeviceUiManager.getFlowManager().getDeepLinkHandler().getVideoIds();
    // The last entry is read because the handler is reached through static getters, and its list
    // can hold earlier entries.
    assertEquals("vid42", videoIds.get(videoIds.size() - 1));
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    assertEquals(1, transactions[0]);
    // The extra is expected to be gone after use, so a later resume does not run the transaction
    // again.
    assertFalse(activity.getIntent().hasExtra(RemoteActivity.PENDING_TRANSACTION_EXTRA));

    // handled once: resuming again neither repeats the deep link nor counts as a notification tap
    controller.pause().resume();
    assertEquals(videoIds.size(), DeviceUiManager.getFlowManager().getDeepLinkHandler().getVideoIds().size());
    assertEquals(taps, BelsarioContext.getInstance().getCastNotificationTaps().size());
  }

  @Test
  public void plainIntentIsANotificationTapAndBackFinishesThroughTheController() {
    RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
    List<android.app.Activity> taps = BelsarioContext.getInstance().getCastNotificationTaps();
    // A launch with no data is expected to append this activity as the newest notification tap.
    assertEquals(activity, taps.get(taps.size() - 1));

    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }
}
