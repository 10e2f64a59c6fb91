/*
 * Returns a new default HeartbeatConfigurationData for any root; the JSON is not read.
 */
package com.akamai.amp.parser.config;

import com.akamai.amp.config.data.heartbeat.HeartbeatConfigurationData;

import org.json.JSONObject;

public class HeartbeatParser {

    public HeartbeatConfigurationData buildHeartbeatData(JSONObject root) {
        return new HeartbeatConfigurationData();
    }
}
