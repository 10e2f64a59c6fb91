// Stand-in for the casting SDK's AppSessionModel: the app session's advertising data, read from the platform's
// advertising-id client.
package tv.belsario.utils.model.session.app;

import android.content.Context;

import java.util.Locale;

import tv.belsario.utils.ads.AdvertisingIdClients;

public class AppSessionModel {
  private static final AppSessionModel INSTANCE = new AppSessionModel();

  private Context context;

  public static AppSessionModel getInstance() {
    return INSTANCE;
  }

  public void init(Context context) {
    this.context = context;
  }

  public String getLimitAdTracking(String platform) {
    return AdvertisingIdClients.forPlatform(context, platform).getLimitAdTracking();
  }

  public String getDeviceIDFAWithUpperCase(String platform) {
    return AdvertisingIdClients.forPlatform(context, platform).getDeviceIDFA().toUpperCase(Locale.ROOT);
  }
}
