/*
 * Reads the "mediaanalytics" section: its "config" value becomes the beacon, and each "dimensions"
 * entry becomes a name-value pair.
 */
package com.akamai.amp.parser.config;

import com.akamai.amp.config.data.MediaAnalyticsData;
import com.akamai.amp.parser.utils.UtilsParser;

import java.util.Iterator;

import org.json.JSONObject;

public class MediaAnalyticsParser {

    public static final String MEDIA_ANALYTICS_OBJ_TAG = "mediaanalytics";

    public static final String CONFIG_TAG = "config";
    public static final String DIMENSIONS_TAG = "dimensions";

    public MediaAnalyticsData buildMediaAnalyticsData(JSONObject root) {
        MediaAnalyticsData result = new MediaAnalyticsData();
        JSONObject parentObj = UtilsParser.getObj(MEDIA_ANALYTICS_OBJ_TAG, root);
        if (parentObj != null) {
            // Null when "config" is missing.
            result.setMediaAnalyticsBeacon(UtilsParser.getValue(CONFIG_TAG, parentObj));
            JSONObject dimensionsObj = UtilsParser.getObj(DIMENSIONS_TAG, parentObj);
            if (dimensionsObj != null) {
                // Every value is stored as text, so {"title":"A","views":3} gives title=A and
                // views=3. JSON null values are skipped, and nested objects or arrays are stored
                // as their JSON text.
                Iterator<String> names = dimensionsObj.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    String value = UtilsParser.getValue(name, dimensionsObj);
                    if (value != null) {
                        result.getMediaAnalyticsDimensions().put(name, value);
                    }
                }
            }
        }
        return result;
    }
}
