// Stand-in for ExoPlayer's DefaultDataSourceFactory: HTTP(S) through the given factory, files and content URIs locally.
package com.akamai.amp.exoplayer2.upstream;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Unlike ExoPlayer, asset, raw-resource and data URIs are not special-cased: every scheme other
 * than HTTP(S) and file goes to the ContentResolver.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final HttpDataSource.Factory httpFactory;

    public DefaultDataSourceFactory(Context context, HttpDataSource.Factory httpFactory) {
        this.context = context.getApplicationContext();
        this.httpFactory = httpFactory;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                return httpFactory.createDataSource().open(uri);
            }
            if (scheme == null || "file".equals(scheme)) {
                return new FileInputStream(uri.getPath());
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) throw new FileNotFoundException(uri.toString());
            return in;
        };
    }
}
