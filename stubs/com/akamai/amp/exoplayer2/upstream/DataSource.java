// Stand-in for ExoPlayer's DataSource: opens the resource at a URI for reading.
package com.akamai.amp.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    InputStream open(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
