// Stand-in for the casting SDK's Logger: writes to the Android log.
package tv.belsario.utils;

import android.util.Log;

public class Logger {
  private Logger() {
  }

  public static void v(String tag, String message) {
    Log.v(tag, message);
  }

  public static void d(String tag, String message) {
    Log.d(tag, message);
  }

  public static void e(String tag, String message) {
    Log.e(tag, message);
  }
}
