// Stand-in for the casting SDK's DeviceInfo: phone or tablet, from the screen's smallest width.
package tv.belsario.environment;

import android.content.Context;

public class DeviceInfo {
  private static final int TABLET_MIN_WIDTH_DP = 600;

  private DeviceInfo() {
  }

  public static boolean isTablet(Context context) {
    return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
  }

  public static boolean isPhone(Context context) {
    return !isTablet(context);
  }
}
