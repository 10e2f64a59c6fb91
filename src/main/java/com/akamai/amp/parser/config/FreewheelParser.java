/*
 * Reads the "freewheel" section of a configuration JSON.
 */
package com.akamai.amp.parser.config;

import com.akamai.amp.config.data.FreewheelData;
import com.akamai.amp.parser.utils.UtilsParser;

import org.json.JSONObject;

public class FreewheelParser {

    public static final String FREEWHEEL_OBJ_TAG = "freewheel";

    public static final String AD_ID_TAG = "adId";

    /**
     * Returns default data for any root; the JSON is not read.
     */
    public FreewheelData buildFreeWheelData(JSONObject root) {
        return new FreewheelData();
    }

    public String getAdId(JSONObject root) {
        // Null when "freewheel" or its "adId" is missing.
        return UtilsParser.getValue(AD_ID_TAG, UtilsParser.getObj(FREEWHEEL_OBJ_TAG, root));
    }
}
