/*
 * Null-tolerant lookups in a JSONObject: a null parent, a null tag or a missing key gives false or
 * null.
 */
package com.akamai.amp.parser.utils;

import org.json.JSONObject;

public class UtilsParser {

    public static boolean existObj(String tag, JSONObject parent) {
        return parent != null && tag != null && parent.has(tag);
    }

    public static JSONObject getObj(String tag, JSONObject parent) {
        return existObj(tag, parent) ? parent.optJSONObject(tag) : null;
    }

    public static String getValue(String tag, JSONObject parent) {
        // isNull catches JSONObject.NULL, so it is never returned as the text "null".
        if (!existObj(tag, parent) || parent.isNull(tag)) {
            return null;
        }
        return String.valueOf(parent.opt(tag));
    }
}
