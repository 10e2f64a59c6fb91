// Stand-in for ExoPlayer's DefaultHttpDataSource, with Akamai's CMCD headers put on every request.
package com.akamai.amp.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * No connect or read timeout is set, unlike ExoPlayer's 8-second defaults. A non-2xx answer
 * disconnects and throws, and the static header map, locked on the class, is copied onto every
 * request.
 */
public class DefaultHttpDataSource implements HttpDataSource {
    private static final Map<String, String> commonMediaClientData = new HashMap<>();

    private final String userAgent;

    public DefaultHttpDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    /** Sets the Common Media Client Data headers sent with each request from now on. */
    public static synchronized void setCommonMediaClientData(Map<String, String> headers) {
        commonMediaClientData.clear();
        commonMediaClientData.putAll(headers);
    }

    public static synchronized void clearAllCommonMediaClientData() {
        commonMediaClientData.clear();
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        synchronized (DefaultHttpDataSource.class) {
            for (Map.Entry<String, String> header : commonMediaClientData.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        int responseCode = connection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            connection.disconnect();
            throw new InvalidResponseCodeException(responseCode, uri.toString());
        }
        return connection.getInputStream();
    }

    public static final class Factory implements HttpDataSource.Factory {
        private final String userAgent;

        public Factory(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public HttpDataSource createDataSource() {
            return new DefaultHttpDataSource(userAgent);
        }
    }
}
