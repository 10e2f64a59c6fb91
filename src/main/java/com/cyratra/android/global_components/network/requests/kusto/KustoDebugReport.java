/*
 * Builds the JSON body for a debug-event report. It starts from the body produced by the
 * superclass and adds each entry of a caller-supplied string map as a top-level field. It also
 * reports its own event type and log tag.
 */
package com.cyratra.android.global_components.network.requests.kusto;

import android.content.Context;

import com.cyratra.android.utils.JSONUtils;
import com.cyratra.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KustoDebugReport extends KustoRequest {

    private static final String TAG = "GlobalDebugEventReport";
    private static final String DEBUG_EVENT_REPORT = "DebugEventReport";

    /**
     * Holds the caller's map itself rather than a copy, so changes the caller makes before the
     * body is built still show up in it.
     */
    private final HashMap<String, String> mDebugData;

    public KustoDebugReport(Context context, HashMap<String, String> map) {
        super(context);
        this.mDebugData = map;
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject kustoJsonBody = super.getJsonBody();
            // A null or empty map leaves the base body as the superclass built it.
            if (mDebugData != null && !mDebugData.isEmpty()) {
                for (Map.Entry<String, String> entry : mDebugData.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Entries with a null or empty key are skipped. A key that matches a base
                    // field replaces that field's value.
                    if (key != null && !key.isEmpty()) {
                        kustoJsonBody.put(key, JSONUtils.getJsonNullIfNeeded(value));
                    }
                }
            }
            return kustoJsonBody;
        } catch (Exception e) {
            Logger.e(TAG, "KustoDebugReport | getJsonBody | Failed to extract Json from object.");
            return new JSONObject();
        }
    }

    @Override
    String getEventType() {
        return DEBUG_EVENT_REPORT;
    }

    @Override
    String getTag() {
        return TAG;
    }
}
