/*
 * Wraps an LMS proxy SDK so a video uri can be rerouted through a multicast proxy player.
 * enableMulticast stores a JSON configuration string, sets the flag, builds the proxy API and then
 * asks it for a player. startMulticast later parses that string and plays through the player,
 * falling back to the original uri. State lives in one lazily created shared instance, and the
 * stop, release and stats calls do nothing or return null until the matching object exists.
 */
package com.akamai.amp.mae;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.akamai.amp.utils.LogManager;
import com.akamai.lmsclientsdk.proxy.LMSProxyAPI;
import com.akamai.lmsclientsdk.proxy.LMSProxyPlayer;

import java.io.IOException;
import java.net.BindException;

import org.json.JSONException;
import org.json.JSONObject;

public class LmsManager {

    private LMSProxyAPI lmsProxyApi;
    private boolean multicastEnabled;
    private LMSProxyPlayer lmsProxyPlayer;
    /**
     * Shared instance, created on the first getManager call.
     */
    public static LmsManager instance;

    public String configJsonString;


    public static LmsManager getManager() {
        if (instance == null){
            instance = new LmsManager();
        }
        return instance;
    }

    public void createLmsProxy(Context context, boolean isDebug) {
        try {
            // On BindException this field keeps its earlier value, so on a first call it stays
            // null and setLmsProxyPlayer then creates no player.
            this.lmsProxyApi = new LMSProxyAPI(context, isDebug);
        } catch (BindException e) {
            LogManager.log(LmsManager.class.getName(), "An error occurred while trying to instantiate the LMS Proxy SDK: " + e);
        }
    }

    /**
     * Plays the given uri through the LMS proxy player, if there is one.
     *
     * @return the uri to play, or the given one when no proxy player is available or playing fails
     */
    public String startMulticast(String videoUri) {
        if (this.lmsProxyPlayer == null) return videoUri;
        try {
            // A null configuration, from a missing string or invalid JSON, is passed to play as
            // is.
            String data = lmsProxyPlayer.play(Uri.parse(videoUri), getConfigObject()).toString();
            return data;
        } catch (IOException e) {
            Log.d(LmsManager.class.getName(), "An error occurred while trying to play through the LMS Proxy SDK: " + e);
            return videoUri;
        }
    }

    private JSONObject getConfigObject() {
        JSONObject configJsonObj = null;
        try {
            if (configJsonString != null) {
                configJsonObj = new JSONObject(configJsonString);
            }
        } catch (JSONException e) {
            Log.d(LmsManager.class.getName(), "No valid LMS configuration was found");
        }
        return configJsonObj;
    }

    public boolean isMulticastEnabled() {
        return multicastEnabled;
    }

    public void setMulticast(boolean multicastEnabled) {
        this.multicastEnabled = multicastEnabled;
    }

    public void setLmsProxyPlayer() {
        // Without a proxy API the player field is left unchanged.
        if (this.lmsProxyApi != null){
            this.lmsProxyPlayer = this.lmsProxyApi.createPlayer();
        }
    }


    public void enableMulticast(Context context, boolean isDebug, String JsonConfig) {
        this.configJsonString = JsonConfig;
        this.setMulticast(true);
        createLmsProxy(context, isDebug);
        this.setLmsProxyPlayer();
    }

    public void disableMulticast(){
        // Only clears the flag; the player and proxy API stay alive until stopMulticast and
        // releaseMulticast are called.
        this.setMulticast(false);
    }

    public void stopMulticast() {
        if (lmsProxyPlayer != null) lmsProxyPlayer.stop();

    }

    public void releaseMulticast() {
        if (lmsProxyApi != null) lmsProxyApi.release();
    }


    public JSONObject getStats() {

        return (lmsProxyPlayer != null) ? lmsProxyPlayer.getStats() : null;
    }
}
