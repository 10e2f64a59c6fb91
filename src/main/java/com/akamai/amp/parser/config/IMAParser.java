/*
 * Reads the "ima" section of a configuration JSON into IMAData, and reads its ad id separately.
 */
package com.akamai.amp.parser.config;

import com.akamai.amp.config.data.IMAData;
import com.akamai.amp.parser.utils.UtilsParser;

import org.json.JSONObject;

public class IMAParser {

    public static final String IMA_OBJ_TAG = "ima";

    public static final String ENABLED_TAG = "enabled";
    public static final String AD_TAG_URL_TAG = "adTagUrl";
    public static final String AD_ID_TAG = "adId";

    public IMAData buildIMAData(JSONObject root) {
        IMAData result = new IMAData();
        JSONObject parentObj = UtilsParser.getObj(IMA_OBJ_TAG, root);
        // Without an "ima" object, the new IMAData keeps its own defaults.
        if (parentObj != null) {
            // Only the exact text "false" disables ads. A JSON false also becomes "false", while a
            // missing key (null) or "FALSE" leaves ads enabled.
            result.setAdsEnabled(!"false".equals(UtilsParser.getValue(ENABLED_TAG, parentObj)));
            result.setAdTagUrl(UtilsParser.getValue(AD_TAG_URL_TAG, parentObj));
        }
        return result;
    }

    public String getAdsId(JSONObject root) {
        return UtilsParser.getValue(AD_ID_TAG, UtilsParser.getObj(IMA_OBJ_TAG, root));
    }
}
