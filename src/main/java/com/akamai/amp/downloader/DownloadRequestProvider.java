package com.akamai.amp.downloader;

import android.net.Uri;

import com.akamai.amp.exoplayer2.offline.DownloadRequest;
import com.akamai.amp.exoplayer2.upstream.DataSource;

/**
 * Supplies downloaded media: the download request for a URI and the data source that reads downloads.
 */
public interface DownloadRequestProvider {

    /** The download of {@code uri}, or null when it was not downloaded. */
    DownloadRequest getDownloadRequest(Uri uri);

    /** The data source that reads downloaded media, or null to use the default one. */
    DataSource.Factory getDataSource();
}
