/*
 * Performs one HTTP GET off the main thread and reports the outcome to an OnLicenseTaskCompleted
 * listener. executeGet records the response code in a field and returns the body only for HTTP
 * 200. onPostExecute then passes a non-null body to the success callback, and otherwise reports a
 * failure whose playback flag is false only for HTTP 403.
 */
package com.akamai.amp.license.manager;

import android.os.AsyncTask;

import com.akamai.amp.utils.LogManager;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class LicenseGetTask extends AsyncTask<String, Void, String>{

    public static final String TAG = "LicenseGetTask";

    private OnLicenseTaskCompleted listener;
    /**
     * Stays 0 when the connection fails before a response code is read, which onPostExecute treats
     * as a non-403 failure.
     */
    private int resultCode;

    public LicenseGetTask(OnLicenseTaskCompleted listener){
        this.listener=listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first URL passed to execute is fetched.
        return executeGet(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        LogManager.log(TAG, "License on GET execution result code: " + resultCode);

        // A null body means a non-200 answer or an exception. For example, 403 gives
        // onLicenseFailed(false), while 500, or 0 after a network exception, gives
        // onLicenseFailed(true).
        if (result!=null){
            listener.onLicenseRetrievedSuccessfully(result);
        } else {
            // If the license is wrong no need to try again
            listener.onLicenseFailed( resultCode != HttpURLConnection.HTTP_FORBIDDEN );
        }
    }


    public String executeGet(String targetUrl) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(targetUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            resultCode = connection.getResponseCode();

            if(resultCode == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int bytesRead;
                // The body is read into memory in 20480-byte chunks and decoded as UTF-8 once it
                // is complete.
                byte[] buffer = new byte[20480];
                while ((bytesRead = connection.getInputStream().read(buffer))!=-1) {
                    baos.write(buffer, 0, bytesRead);
                }
                //Converting byte array into a string
                return baos.toString(StandardCharsets.UTF_8.name());
            }

        } catch(Exception e) {
            // Any exception, including I/O and malformed-URL errors, is only logged, and the
            // method then falls through to return null.
            LogManager.log(TAG, "License on GET execution: " + e.getLocalizedMessage() );

        } finally {
            if(connection != null) {
                // disconnect runs on every path, including after the body has been returned.
                connection.disconnect();
            }
        }

        return null;
    }
}
