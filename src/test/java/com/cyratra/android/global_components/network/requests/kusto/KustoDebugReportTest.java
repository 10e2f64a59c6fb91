/*
 * Checks the JSON body of a debug report built from the Robolectric application and a map of extra
 * values. The body holds the base fields and the event type, then each entry that has a non-empty
 * key, and a null map gives the base fields alone.
 */
package com.cyratra.android.global_components.network.requests.kusto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.HashMap;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KustoDebugReportTest {

  @Test
  public void bodyHasBaseFieldsTypeAndEntries() throws Exception {
    HashMap<String, String> values = new HashMap<>();
    values.put("screen", "player");
    // A null value is kept as JSON null. The empty key and the null key must leave no trace, so
    // neither of their dropped values may appear anywhere in the body.
    values.put("reason", null);
    values.put("", "dropped");
    values.put(null, "dropped too");
    JSONObject body = new KustoDebugReport(RuntimeEnvironment.getApplication(), values).getJsonBody();

    assertEquals("DebugEventReport", body.getString("eventType"));
    assertEquals("com.evvivan", body.getString("packageName"));
    assertEquals("46.2.1", body.getString("appVersion"));
    assertEquals("player", body.getString("screen"));
    assertTrue(body.has("reason") && body.isNull("reason"));
    assertFalse(body.has(""));
    assertFalse(body.toString().contains("dropped"));

    JSONObject base = new KustoDebugReport(RuntimeEnvironment.getApplication(), null).getJsonBody();
    assertEquals("DebugEventReport", base.getString("eventType"));
    assertFalse(base.has("screen"));
  }
}
