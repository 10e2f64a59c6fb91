package com.cyratra.android.utils;

import org.json.JSONObject;

/**
 * Static helpers for building org.json objects; the class holds no state.
 */
public class JSONUtils {

    /**
     * JSONObject.put drops a key whose value is null; JSONObject.NULL keeps it as a JSON null.
     *
     * @param value the value to put
     * @return the value, or JSONObject.NULL when it is null
     */
    public static Object getJsonNullIfNeeded(String value) {
        return value == null ? JSONObject.NULL : value;
    }
}
