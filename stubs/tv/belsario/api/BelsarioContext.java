// Stand-in for the casting SDK's BelsarioContext: no SDK theme; records each cast-notification tap it is given.
package tv.belsario.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.utils.Logger;

public class BelsarioContext {
  private static final String TAG = "BelsarioContext";
  private static final BelsarioContext INSTANCE = new BelsarioContext();

  private final List<Activity> castNotificationTaps = new ArrayList<>();

  public static BelsarioContext getInstance() {
    return INSTANCE;
  }

  /** The theme the SDK's screens use; 0 when the app configured none. */
  public int getThemeResourceId() {
    return 0;
  }

  public void handleCastNotificationTap(Activity activity) {
    Logger.d(TAG, "Cast notification tap in " + activity.getClass().getSimpleName());
    castNotificationTaps.add(activity);
  }

  public List<Activity> getCastNotificationTaps() {
    return new ArrayList<>(castNotificationTaps);
  }
}
