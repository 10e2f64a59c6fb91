/*
 * Runs one beacon HTTP GET off the main thread and hands the response code back to the listener on
 * the main thread. execute must be given the URL first and the event type second.
 */
package com.akamai.amp.tracker;

import android.os.AsyncTask;

import com.akamai.amp.utils.LogManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An Execution executor in background to the Beacon tracker calls.
 *
 */
public class DoGetTask extends AsyncTask<String, Void, Integer> {
    public static final String TAG = "DoGetTask";

    private OnTaskCompleted listener;
    private String tag;

    public DoGetTask(OnTaskCompleted listener) {
        this.listener = listener;
    }

    public DoGetTask(String tag, OnTaskCompleted listener) {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // params[0] is the URL and params[1] is the event type, so fewer than two arguments throws
        // here.
        return (executeGet(params[0], params[1]));
    }

    @Override
    protected void onPostExecute(Integer status) {
        // status is null when executeGet failed, so a listener must accept null.
        listener.onTaskCompleted(status);
    }

    public Integer executeGet(String url, String eventType) {
        LogManager.log(getTag(), "Beacon executeGet: event " + eventType.toUpperCase() + ", URL: " + url);
        HttpURLConnection conn = null;
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            // The finally block still disconnects after this return, so the connection is released
            // on both success and failure.
            return conn.getResponseCode();
        } catch (Exception e) {
            LogManager.log(getTag(), "Beacon Exception on GET execution: " + e.getLocalizedMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    private String getTag() {
        return (tag != null) ? tag : TAG;
    }
}
