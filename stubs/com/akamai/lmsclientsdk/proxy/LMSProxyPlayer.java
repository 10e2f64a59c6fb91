// Stand-in for the Akamai LMS client SDK's LMSProxyPlayer: with no multicast source here, play() hands back the unicast URI.
package com.akamai.lmsclientsdk.proxy;

import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class LMSProxyPlayer {

    private static final String TAG = "LMSProxyPlayer";

    private final LMSProxyAPI api;
    private Uri playing;
    private int plays;

    LMSProxyPlayer(LMSProxyAPI api) {
        this.api = api;
    }

    /** Returns the URI the video player should open for the given stream. */
    public Uri play(Uri uri, JSONObject config) throws IOException {
        if (api.isReleased()) {
            throw new IOException("The LMS proxy was released");
        }
        if (uri == null) {
            throw new IOException("No stream to play");
        }
        playing = uri;
        plays++;
        if (api.isDebug()) {
            Log.d(TAG, "play " + uri + " config " + config + ": no multicast, unicast fallback");
        }
        return uri;
    }

    public void stop() {
        playing = null;
    }

    public JSONObject getStats() {
        JSONObject stats = new JSONObject();
        try {
            stats.put("state", playing != null ? "playing" : "stopped");
            stats.put("uri", playing != null ? playing.toString() : JSONObject.NULL);
            stats.put("multicast", false);
            stats.put("plays", plays);
        } catch (JSONException e) {
            Log.e(TAG, "getStats", e);
        }
        return stats;
    }
}
