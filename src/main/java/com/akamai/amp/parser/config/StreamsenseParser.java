package com.akamai.amp.parser.config;

import com.akamai.amp.config.data.streamsense.StreamsenseAppData;
import com.akamai.amp.config.data.streamsense.StreamsenseData;
import com.akamai.amp.parser.utils.UtilsParser;
import com.akamai.amp.utils.LogManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds Comscore Streamsense data from "comscorestreamsense": app fields from that object itself
 * and persistent labels from its "persistent" child.
 */
public class StreamsenseParser {

    public static final String STREAMSENSE_OBJ_TAG = "comscorestreamsense";


    public static final String APP_DATA_PUBLISHER_ID = "publisherId";
    public static final String APP_DATA_PUBLISHER_SECRET = "publisherSecret";
    public static final String APP_DATA_APP_NAME = "appName";
    public static final String APP_DATA_APP_VERSION = "appVersion";

    public static final String METADATA_TAG = "metadata";
    public static final String PERSISTENT_TAG = "persistent";
    public static final String VIDEO_TAG = "video";
    public static final String AD_TAG = "ads";
    public static final String PLAYLIST_TAG = "playlist";


    /**
     * A missing object gives empty app data and an empty label map, never null.
     */
    public StreamsenseData buildStreamsenseData(JSONObject root) {
        JSONObject parentObj = UtilsParser.getObj(STREAMSENSE_OBJ_TAG, root);
        StreamsenseAppData appData = parseAppData(parentObj);
        Map<String, String> persistentLabels = parsePersistentLabels(parentObj);
        StreamsenseData result = new StreamsenseData();
        result.setAppData(appData);
        result.setPersistentLabels(persistentLabels);
        return result;
    }

    private StreamsenseAppData parseAppData(JSONObject root) {
        StreamsenseAppData result = new StreamsenseAppData();
        // A key absent from the object can leave the matching field null, depending on what
        // getValue returns.
        if (root != null) {
            result.setPublisherId(UtilsParser.getValue(APP_DATA_PUBLISHER_ID, root));
            result.setPublisherSecret(UtilsParser.getValue(APP_DATA_PUBLISHER_SECRET, root));
            result.setAppName(UtilsParser.getValue(APP_DATA_APP_NAME, root));
            result.setAppVersion(UtilsParser.getValue(APP_DATA_APP_VERSION, root));
        }
        return result;
    }

    private Map<String, String> parsePersistentLabels(JSONObject root) {
        Map<String, String> result = new HashMap<>();
        if (root != null) {
            JSONObject persistentObj = UtilsParser.getObj(PERSISTENT_TAG, root);
            if (persistentObj != null) {
                setValues(result, persistentObj, "Persistent");
            }
        }
        return result;
    }

    /**
     * Unlike NielsenParser, keys are not fixed in advance; whatever labels the JSON holds end up
     * in the map.
     */
    private void setValues(Map<String, String> result, JSONObject parent, String name) {
        // Copy every label found in the JSON object into the map
        Iterator<String> labelNames = parent.keys();
        while (labelNames.hasNext()) {
            String labelName = labelNames.next();
            String value = UtilsParser.getValue(labelName, parent);
            // Entries with no value are skipped, so the map never holds null values. name is used
            // only in the log line.
            if (value != null) {
                LogManager.log("StreamsenseParser","Comscore Streamsense: " + name + " Data: " + labelName + " ("+ value + ")");
                result.put(labelName, value);
            }
        }
    }
}
