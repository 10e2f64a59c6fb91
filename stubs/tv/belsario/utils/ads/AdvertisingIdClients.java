// Stand-in for the casting SDK's choice of advertising-id client per platform (MobileAdvertisingIdClient's
// constructor is package-private, so the choice is made in this package).
package tv.belsario.utils.ads;

import android.content.Context;

public class AdvertisingIdClients {
  private AdvertisingIdClients() {
  }

  public static AdvertisingIdClientInterface forPlatform(Context context, String platform) {
    if (!"android".equals(platform)) {
      throw new IllegalArgumentException("No advertising-id client for platform " + platform);
    }
    return new MobileAdvertisingIdClient(context);
  }
}
