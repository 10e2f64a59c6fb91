/*
 * Returns a new default GoogleAnalyticsData for any root; the JSON is not read.
 */
package com.akamai.amp.parser.config;

import com.akamai.amp.config.data.GoogleAnalyticsData;

import org.json.JSONObject;

public class GoogleAnalyticsParser {

    public GoogleAnalyticsData buildGoogleAnalyticsData(JSONObject root) {
        return new GoogleAnalyticsData();
    }
}
