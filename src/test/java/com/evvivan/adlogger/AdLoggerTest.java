/*
 * Exercises AdLogger's recording lifecycle. Entries logged before startAndReset are dropped.
 * Entries logged afterwards appear as comma-separated lines under a fixed header with process,
 * state, name and value. copyToClipboard puts that same text on the system clipboard, and after
 * stopAndCleanup the log is empty and new entries are ignored.
 */
package com.evvivan.adlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdLoggerTest {

  @Test
  public void recordsOnlyWhileEnabledAndCopiesToClipboard() {
    AdLogger logger = new AdLogger("Banner", false, false);
    logger.log("ignored", "key", "value");
    assertFalse(logger.generateLogString().contains("ignored"));

    logger.startAndReset();
    // The state passed to with fills the STATE column of the chained entries, and a null value
    // prints as the word null.
    logger.with("Loading", scope -> null).log("size", "320x50").log("unit", null);
    String log = logger.generateLogString();
    String[] lines = log.split("\n");
    assertEquals("TIME, PROCESS, STATE, NAME, VALUE", lines[0]);
    // endsWith leaves out the leading TIME column and checks only the columns from the process
    // name Banner on.
    assertTrue(lines[1].endsWith(", Banner, Loading, size, 320x50"));
    assertTrue(lines[2].endsWith(", Banner, Loading, unit, null"));

    Context context = RuntimeEnvironment.getApplication();
    logger.copyToClipboard(context);
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(log, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    logger.stopAndCleanup();
    logger.log("after", "k", "v");
    assertEquals("", logger.generateLogString());
  }
}
