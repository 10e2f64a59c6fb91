// Stand-in for the casting SDK's AsyncManager: runs work off the main thread, on one background thread, in order.
package tv.belsario.utils.Async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncManager {
  private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "belsario-async");
    thread.setDaemon(true);
    return thread;
  });

  private AsyncManager() {
  }

  public static void runInBackground(Runnable runnable) {
    BACKGROUND.execute(runnable);
  }
}
