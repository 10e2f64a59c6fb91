// Stand-in for the casting SDK's BelsarioBootstrap: keeps the app id and, when initialised, starts the app-state
// monitor and the cached advertising-id client that listens to it.
package tv.belsario.rnsender;

import android.app.Application;
import android.content.Context;

import tv.belsario.utils.Logger;
import tv.belsario.utils.ads.MobileCacheAdvertisingIdClient;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.utils.model.session.app.AppSessionModel;

public class BelsarioBootstrap {
  private static final String TAG = "BelsarioBootstrap";
  private static final BelsarioBootstrap INSTANCE = new BelsarioBootstrap();

  private String appId;

  public static BelsarioBootstrap getInstance() {
    return INSTANCE;
  }

  public void initialize(Context context, String appId) {
    Logger.d(TAG, "initialize " + appId);
    this.appId = appId;
    Application application = (Application) context.getApplicationContext();
    AppSessionModel.getInstance().init(application);
    AppStateMonitor.getInstance().start(application);
    MobileCacheAdvertisingIdClient.getInstance().listenForAppStateChanges();
  }

  public String getAppId() {
    return appId;
  }
}
