// Stand-in for the casting SDK's AppStateMonitor: follows the app's activities; the first one started brings the
// app to the foreground, the last one stopped sends it to the background.
package tv.belsario.utils.appstatemonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {
  private static final AppStateMonitor INSTANCE = new AppStateMonitor();

  private final Set<AppStateListener> listeners = new CopyOnWriteArraySet<>();
  private int startedActivities;

  public static AppStateMonitor getInstance() {
    return INSTANCE;
  }

  public void addListener(AppStateListener listener) {
    listeners.add(listener);
  }

  /** Follows the activities of this application (a new one has none started yet). */
  public void start(Application application) {
    startedActivities = 0;
    application.registerActivityLifecycleCallbacks(this);
  }

  @Override
  public void onActivityStarted(Activity activity) {
    if (startedActivities++ == 0) {
      for (AppStateListener listener : listeners) {
        listener.onForeground();
      }
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    if (--startedActivities == 0) {
      for (AppStateListener listener : listeners) {
        listener.onBackground();
      }
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }
}
