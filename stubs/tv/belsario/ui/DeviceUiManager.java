// Stand-in for the casting SDK's DeviceUiManager: the activity controller (attached activity, pending transaction,
// back), the flow manager's deep-link handler (records what it is given) and the UI configuration.
package tv.belsario.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.utils.Logger;

public class DeviceUiManager {
  private static final String TAG = "DeviceUiManager";
  private static final ActivityController ACTIVITY_CONTROLLER = new ActivityController();
  private static final FlowManager FLOW_MANAGER = new FlowManager();
  private static final Configuration CONFIGURATION = new Configuration();

  private DeviceUiManager() {
  }

  public static ActivityController getActivityController() {
    return ACTIVITY_CONTROLLER;
  }

  public static FlowManager getFlowManager() {
    return FLOW_MANAGER;
  }

  public static Configuration getConfiguration() {
    return CONFIGURATION;
  }

  public static class ActivityController {
    private Activity activity;
    private Runnable pendingTransaction;

    public void attachActivity(Activity activity) {
      this.activity = activity;
    }

    public void detachActivity() {
      activity = null;
    }

    /** Puts a transaction on hold until the remote activity is in view. */
    public void setPendingTransaction(Runnable transaction) {
      pendingTransaction = transaction;
    }

    public void runPendingTransaction() {
      Runnable transaction = pendingTransaction;
      pendingTransaction = null;
      if (transaction != null) {
        transaction.run();
      }
    }

    /** The remote UI has no screens of its own to go back through here: back closes it. */
    public void handleBackPressed() {
      Logger.d(TAG, "handleBackPressed");
      if (activity != null) {
        activity.finish();
      }
    }
  }

  public static class FlowManager {
    private final DeepLinkHandler deepLinkHandler = new DeepLinkHandler();

    public DeepLinkHandler getDeepLinkHandler() {
      return deepLinkHandler;
    }
  }

  public static class DeepLinkHandler {
    private final List<String> videoIds = new ArrayList<>();

    public void handleDeepLink(String videoId, Activity activity) {
      Logger.d(TAG, "Deep link to video " + videoId);
      videoIds.add(videoId);
    }

    public List<String> getVideoIds() {
      return new ArrayList<>(videoIds);
    }
  }

  public static class Configuration {
    private boolean sensorLandscapeEnabled;

    public boolean isSensorLandscapeEnabled() {
      return sensorLandscapeEnabled;
    }

    public void setSensorLandscapeEnabled(boolean enabled) {
      sensorLandscapeEnabled = enabled;
    }
  }
}
