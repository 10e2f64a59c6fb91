/*
 * Builds NielsenData from the "nielsendcr" object of a config JSON. The app section comes from
 * "data", the content section from "events" then "video", and the ad section from "events" then
 * "ad". Each section starts with an empty map and is filled by setValues. A missing object at any
 * level leaves that section empty rather than null, so buildNielsenData returns a NielsenData
 * holding three section objects.
 */
package com.akamai.amp.parser.config;

import com.akamai.amp.config.data.GenericData;
import com.akamai.amp.config.data.NielsenAdData;
import com.akamai.amp.config.data.NielsenAppData;
import com.akamai.amp.config.data.NielsenContentData;
import com.akamai.amp.config.data.NielsenData;
import com.akamai.amp.parser.utils.UtilsParser;
import com.akamai.amp.utils.LogManager;

import java.util.HashMap;

import org.json.JSONObject;

public class NielsenParser {

    public static final String NIELSEN_OBJ_TAG = "nielsendcr";

    public static final String DATA_TAG = "data";
    public static final String EVENT_TAG = "events";
    public static final String AD_TAG = "ad";
    public static final String VIDEO_TAG = "video";

    public NielsenData buildNielsenData(JSONObject root) {
        // Each parse method below accepts a null parentObj and returns an empty section in that
        // case.
        JSONObject parentObj = UtilsParser.getObj(NIELSEN_OBJ_TAG, root);

        NielsenAppData nielsenAppData = parseNielsenAppData(parentObj);
        NielsenContentData nielsenContentData = parseNielsenContentData(parentObj);
        NielsenAdData nielsenAdData = parseNielsenAdData(parentObj);

        NielsenData result = new NielsenData(nielsenAppData, nielsenContentData, nielsenAdData);
        return result;
    }

    private NielsenAppData parseNielsenAppData(JSONObject parentObj) {
        // The empty map is created up front, so a config without "data" still gives a non-null app
        // section.
        NielsenAppData result = new NielsenAppData(new HashMap<String, String>());

        if (parentObj != null) {
            JSONObject nielsenData = UtilsParser.getObj(DATA_TAG, parentObj);
            if (nielsenData != null) {
                setValues(result, nielsenData, "APP");
            }
        }

        return result;
    }

    private NielsenContentData parseNielsenContentData(JSONObject parentObj) {
        NielsenContentData result = new NielsenContentData(new HashMap<String, String>());

        if (parentObj != null) {
            // The content and ad parsers each look up "events" on their own, so one section can be
            // filled while the other is missing.
            JSONObject eventObj = UtilsParser.getObj(EVENT_TAG, parentObj);
            if (eventObj != null) {
                JSONObject videoObj = UtilsParser.getObj(VIDEO_TAG, eventObj);
                if (videoObj != null) {
                    setValues(result, videoObj, "CONTENT");
                }
            }
        }

        return result;
    }

    private NielsenAdData parseNielsenAdData(JSONObject parentObj) {
        NielsenAdData result = new NielsenAdData(new HashMap<String, String>());

        if (parentObj != null) {
            JSONObject eventObj = UtilsParser.getObj(EVENT_TAG, parentObj);
            if (eventObj != null) {
                JSONObject adObj = UtilsParser.getObj(AD_TAG, eventObj);
                if (adObj != null) {
                    setValues(result, adObj, "AD");
                }
            }
        }

        return result;
    }

    private void setValues(GenericData result, JSONObject parent, String name) {
        // Only the names that result.getAllMetadata() yields are looked up, so other keys in the
        // JSON object are not copied.
        for (String metaName : result.getAllMetadata()) {
            String value = UtilsParser.getValue(metaName, parent);
            // A name with no value in the JSON is left unset instead of being stored as null.
            if (value != null) {
                // The section label shows in the log, e.g. "Nielsen AD Data: key (value)".
                LogManager.log("NielsenParser","Nielsen " + name + " Data: " + metaName + " ("+ value + ")");
                result.putValue(metaName, value);
            }
        }
    }
}
