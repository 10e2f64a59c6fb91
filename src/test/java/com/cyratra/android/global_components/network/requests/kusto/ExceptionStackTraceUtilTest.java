/*
 * Checks that the processed stack trace keeps the frames in their order but drops those whose
 * class name contains zygote, whatever the letter case.
 */
package com.cyratra.android.global_components.network.requests.kusto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExceptionStackTraceUtilTest {

  @Test
  public void dropsZygoteFramesInAnyCase() {
    Throwable throwable = new IllegalStateException("boom");
    throwable.setStackTrace(new StackTraceElement[] {
        new StackTraceElement("com.evvivan.Player", "play", "Player.java", 12),
        new StackTraceElement("com.android.internal.os.ZygoteInit", "main", "ZygoteInit.java", 947),
        new StackTraceElement("android.app.ActivityThread", "main", "ActivityThread.java", 8),
        new StackTraceElement("com.android.internal.os.zygote", "run", null, -1)
    });
    // The second and fourth frames are dropped, and the two kept frames print as
    // StackTraceElement.toString in a bracketed, comma-separated list.
    assertEquals("[com.evvivan.Player.play(Player.java:12), android.app.ActivityThread.main(ActivityThread.java:8)]",
        ExceptionStackTraceUtil.getProcessedStackTrace(throwable));
  }
}
