/*
 * Parses a player config JSON string, writes its top-level settings into the shared Config
 * singleton, and records which optional module sections are present. parseJson must run first: it
 * stores root, which each build method then passes to its module parser. Inside parseJson the
 * order is params, then root values (including media and feed), then module detection. An
 * exception at any step is logged and stops the later steps, while values already written to
 * Config stay.
 */
package com.akamai.amp.parser.config;

import android.util.Log;

import com.akamai.amp.config.Config;
import com.akamai.amp.config.data.FreewheelData;
import com.akamai.amp.config.data.GoogleAnalyticsData;
import com.akamai.amp.config.data.IMAData;
import com.akamai.amp.config.data.MediaAnalyticsData;
import com.akamai.amp.config.data.NielsenData;
import com.akamai.amp.config.data.heartbeat.HeartbeatConfigurationData;
import com.akamai.amp.config.data.streamsense.StreamsenseData;
import com.akamai.amp.parser.feed.MediaParser;
import com.akamai.amp.parser.utils.UtilsParser;
import com.akamai.amp.utils.LogManager;

import org.json.JSONObject;

public class RootConfigParser {

    public static final String TAG = "RootConfigParser";
    /**
     * Assigned only when new JSONObject succeeds, so a string that fails to parse leaves the
     * previous root in place.
     */
    private JSONObject root;

    public final String MEDIA_TAG = "media";
    public final String FEED_TAG = "feed";
    public final String URL_TAG = "url";
    public final String DATA_TAG = "data";
    public final String AUTOPLAY_TAG = "autoplay";
    public final String FULLSCREEN_TAG = "fullscreen";
    public final String ENABLED_TAG = "enabled";
    public final String CONTROLS_TAG = "controls";
    public final String CAPTIONING_TAG = "captioning";
    public final String ADMODE_TAG = "admode";
    public final String MODE_TAG = "mode";

    private boolean isMediaObjectAvailable;
    /**
     * The feed flags are reassigned only when a feed object exists, so on a fresh parser they stay
     * false when the config has no feed.
     */
    private boolean isFeedDataAvailable;
    private boolean isFeedURLAvailable;
    private ParamsParser paramsParser;
    private IMAParser imaParser;
    private NielsenParser nielsenParser;
    private HeartbeatParser heartbeatParser;
    private StreamsenseParser streamsenseParser;
    private FreewheelParser freewheelParser;
    private MediaAnalyticsParser mediaAnalyticsParser;
    private GoogleAnalyticsParser googleAnalyticsParser;


    public RootConfigParser() {
        imaParser = new IMAParser();
        nielsenParser = new NielsenParser();
        heartbeatParser = new HeartbeatParser();
        streamsenseParser = new StreamsenseParser();
        freewheelParser = new FreewheelParser();
        mediaAnalyticsParser = new MediaAnalyticsParser();
        googleAnalyticsParser = new GoogleAnalyticsParser();
    }

    public boolean isMediaObjectAvailable() {
        return isMediaObjectAvailable;
    }

    public boolean isFeedDataAvailable() {
        return isFeedDataAvailable;
    }

    public boolean isFeedURLAvailable() {
        return isFeedURLAvailable;
    }

    /**
     * Params come first, then root values, then module detection; validateModules runs last so the
     * Config fields above are already set when it calls the Config setters.
     */
    public void parseJson(String json) {
        try {
            root = new JSONObject(json);
            parseParams();
            parseRootValues();
            validateModules();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void setMediaFromConfig() {
        isMediaObjectAvailable = UtilsParser.existObj(MEDIA_TAG, root);
        if (isMediaObjectAvailable) {
            // Config.media is written only when a media object exists; otherwise its earlier value
            // is kept.
            Config.getConfig().media = MediaParser.buildMedia(UtilsParser.getObj(MEDIA_TAG, root));
        }
    }

    private void setFeedFromConfig() {
        if (UtilsParser.existObj(FEED_TAG, root)) {
            JSONObject feedObj = UtilsParser.getObj(FEED_TAG, root);
            // The URL and the inline data are checked separately, so a feed may supply either,
            // both or neither.
            isFeedURLAvailable = UtilsParser.existObj(URL_TAG, feedObj);
            if (isFeedURLAvailable)
                Config.getConfig().feedURL = UtilsParser.getValue(URL_TAG, feedObj);

            isFeedDataAvailable = UtilsParser.existObj(DATA_TAG, feedObj);
            if (isFeedDataAvailable)
                Config.getConfig().feedData = UtilsParser.getValue(DATA_TAG, feedObj);

        }
    }

    private void parseParams() {
        Config.getConfig().jsEvaluator.createParamsJS(ParamsParser.buildParams(root));
    }

    private void parseRootValues() {
        // Boolean.valueOf gives true only for "true" in any case, and false for anything else or
        // null, so autoplay is always written. fullScreen and captionsEnabled below keep their
        // earlier values when their object is missing.
        Config.getConfig().autoplay = Boolean.valueOf(UtilsParser.getValue(AUTOPLAY_TAG, root));
        JSONObject fullscreenObj = UtilsParser.getObj(FULLSCREEN_TAG, root);
        if (fullscreenObj != null) {
            Config.getConfig().fullScreen = Boolean.valueOf(UtilsParser.getValue(ENABLED_TAG, fullscreenObj));
        }
        JSONObject controlsObj = UtilsParser.getObj(CONTROLS_TAG, root);
        if (controlsObj != null) {
            // The mode values are stored as strings without any check.
            Config.getConfig().controlsMode = UtilsParser.getValue(MODE_TAG, controlsObj);
            Config.getConfig().controlsAdMode = UtilsParser.getValue(ADMODE_TAG, controlsObj);
        }
        JSONObject captioningObj = UtilsParser.getObj(CAPTIONING_TAG, root);
        if (captioningObj != null) {
            Config.getConfig().captionsEnabled = Boolean.valueOf(UtilsParser.getValue(ENABLED_TAG, captioningObj));
        }
        // Media and feed are read after the flat settings and before module detection.
        setMediaFromConfig();
        setFeedFromConfig();
    }

    /**
     * Each module is checked on its own, so any combination can be enabled. The "omniture" section
     * selects heartbeat data, and "googleanalytics" is matched by a literal tag.
     */
    private void validateModules() {
        if (jsonContains(IMAParser.IMA_OBJ_TAG)) {
            Config.getConfig().setIMAData();
        }
        if (jsonContains(NielsenParser.NIELSEN_OBJ_TAG)) {
            Config.getConfig().setNielsenData();
        }
        if (jsonContains("omniture")) {
            Config.getConfig().setHeartbeatData();
        }
        if (jsonContains(StreamsenseParser.STREAMSENSE_OBJ_TAG)) {
            Config.getConfig().setStreamsenseData();
        }
        if (jsonContains(FreewheelParser.FREEWHEEL_OBJ_TAG)) {
            Config.getConfig().setFreeWheelData();
        }
        if (jsonContains(MediaAnalyticsParser.MEDIA_ANALYTICS_OBJ_TAG)) {
            Config.getConfig().setMediaAnalyticsData();
        }
        if (jsonContains("googleanalytics")) {
            Config.getConfig().setGoogleAnalyticsData();
        }
    }

    /**
     * The log line is written only when the tag is found.
     */
    private boolean jsonContains(String tag) {
        boolean hasJsonObject = UtilsParser.existObj(tag, root);
        if (hasJsonObject) {
            LogManager.log(TAG, "<" + tag + "> found in the config file");
        }
        return hasJsonObject;
    }

    /**
     * These build methods read the root stored by parseJson, so they reflect the last config that
     * parsed.
     */
    public IMAData buildIMAData() {
        return imaParser.buildIMAData(root);
    }

    public NielsenData buildNielsenData() {
        return nielsenParser.buildNielsenData(root);
    }

    public HeartbeatConfigurationData buildHeartbeatData() {
        return heartbeatParser.buildHeartbeatData(root);
    }

    public StreamsenseData buildStreamsenseData() {
        return streamsenseParser.buildStreamsenseData(root);
    }

    public FreewheelData buildFreeWheelData() {
        return freewheelParser.buildFreeWheelData(root);
    }

    public MediaAnalyticsData buildMediaAnalyticsData() {
        return mediaAnalyticsParser.buildMediaAnalyticsData(root);
    }

    /**
     * true takes the ad id from the FreeWheel section; false takes it from the IMA section.
     */
    public String getAdsId(boolean checkFreewheel) {
        return (checkFreewheel) ? freewheelParser.getAdId(root) : imaParser.getAdsId(root);
    }

    public GoogleAnalyticsData buildGoogleAnalyticsData() {
        return googleAnalyticsParser.buildGoogleAnalyticsData(root);
    }
}
