/*
 * Collects CMCD (Common Media Client Data) values and republishes them to the HTTP data source
 * layer each time one changes. Each public update method stores a field, then rebuilds one of
 * three header strings (session, object or request) as comma-separated key=value pairs. It puts
 * that string into a map keyed by header name and pushes the whole map to DataSourceBuilder.
 * Session keys always appear in the order st, sid, sf, pr, and null fields are skipped.
 */
package com.akamai.amp.cmcd;

import com.akamai.amp.exoplayer2.upstream.DefaultHttpDataSource;
import com.akamai.amp.media.exowrapper2.DataSourceBuilder;

import java.util.HashMap;
import java.util.UUID;

public class CMCDProxy {

    public static final String STREAM_TYPE = "st";
    public static final String SESSION_ID  = "sid";
    public static final String STREAM_FORMAT = "sf";
    public static final String PLAYBACK_RATE = "pr";
    public static final String TOP_BITRATE = "tb";
    public static final String ENCODED_BITRATE = "br";

    /**
     * Header names used as map keys, one entry per CMCD header group.
     */
    private String REQUEST_TYPE = "CMCD-Request";
    private String OBJECT_TYPE = "CMCD-Object";
    private String SESSION_TYPE = "CMCD-Session";

    // CMCD data
    private String streamType;
    private String streamFormat;
    private Integer playbackRate;
    private String sessionId;
    private Integer topBitrate;
    private Long encodedBitrate;

    /**
     * Holds at most three entries (session, object, request), each replaced whole when its group
     * is rebuilt.
     */
    private HashMap<String, String> commonMediaClientData = new HashMap<>();

    // Update session level information like Stream Type, Session Id, Stream Format, Playback Rate.
    private void updateSession() {
        // Starts as null so the first present key gets no leading comma; e.g. streamType "l", no
        // sessionId, streamFormat "h" gives "st=l,sf=h".
        String sessionData = null;

        if(streamType != null) {
            sessionData = String.format("%s=%s", STREAM_TYPE, streamType);
        }

        if(sessionId != null) {
            sessionData = String.format("%s%s=%s", checkDataSize(sessionData), SESSION_ID, sessionId);
        }

        if(streamFormat  != null) {
            sessionData = String.format("%s%s=%s", checkDataSize(sessionData), STREAM_FORMAT, streamFormat);
        }

        if(playbackRate != null) {
            sessionData = String.format("%s%s=%s", checkDataSize(sessionData), PLAYBACK_RATE, playbackRate);
        }

        // Nothing is written when every session field is null.
        if(sessionData != null && !sessionData.isEmpty()) {
            commonMediaClientData.put(SESSION_TYPE, sessionData);
            updateData();
        }
    }

    // Update object level information like Top Bitrate (Object Type)
    private void updateObject() {

        String objectData = null;

        if(topBitrate != null) {
            objectData = String.format("%s=%s", TOP_BITRATE, topBitrate);
        }

        if(objectData != null) {
            commonMediaClientData.put(OBJECT_TYPE, objectData);
            updateData();
        }
    }

    // Update request level information like encoder bitrate
    private void updateRequest() {

        String requestData = null;

        if(encodedBitrate != null) {
            requestData = String.format("%s=%s", ENCODED_BITRATE, encodedBitrate);
        }

        if(requestData != null) {
            commonMediaClientData.put(REQUEST_TYPE, requestData);
            updateData();
        }
    }

    // Append a separator to existing data, or return an empty prefix when there is none
    private String checkDataSize(String data) {
        // Callers use this as the prefix, so only a non-null earlier value gains a trailing comma;
        // null becomes "" so the string begins with the key.
        if(data != null) {
            return String.format("%s,", data);
        }
        return "";
    }

    // Public methods to manually update playback rate.
    public void updatePlaybackRate(Float speed, Boolean pause) {
        // pause and speed are unboxed, so neither may be null; pause gives pr=0, speed 3.5 gives
        // pr=2, and speeds such as 1.0 or 1.5 clear pr so it is omitted.
        if (pause) {
            playbackRate = 0;
        } else if (speed >= 2) {
            playbackRate = 2;
        } else {
            playbackRate = null;
        }
        // Update session
        updateSession();
    }

    public void updateSessionId(UUID uuid){
        sessionId = uuid.toString();
        updateSession();
    }

    public void updateTopBitrate(Integer bitrate){
        topBitrate = bitrate;
        updateObject();
    }

    public void updateStreamFormat(String format) {
        // A switch on a String needs a non-null format; any unlisted value such as "MP4" maps to
        // "o".
        switch (format) {
            case "MPEG-DASH":
                streamFormat = "d";
                break;
            case "HLS":
                streamFormat = "h";
                break;
            case "Smooth":
                streamFormat = "s";
                break;
            default:
                streamFormat = "o";
                break;
        }
        // Update session
        updateSession();
    }

    public void updateStreamType(Boolean isLive) {
        if(isLive) {
            streamType = "l";
        } else {
            streamType = "v";
        }
        updateSession();
    }

    public void updateEncodedBitrate(Long bitrate){
        encodedBitrate = bitrate;
        updateRequest();
    }

    /**
     * Clears the data source's stored data and the local map, then pushes the empty map; the
     * fields keep their values, so the next update rebuilds its group from them.
     */
    public void clearAllData() {
        DefaultHttpDataSource.clearAllCommonMediaClientData();
        commonMediaClientData.clear();
        updateData();
    }

    private void updateData(){
        // Hands over this instance's map, holding every current header group.
        DataSourceBuilder.updateCommonMediaClientData(commonMediaClientData);
    }
}
