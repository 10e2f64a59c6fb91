/*
 * Static factories for the player's pipeline: a renderers factory, and a data source factory whose
 * HTTP part sends the configured user agent. updateCommonMediaClientData goes through a static
 * setter on DefaultHttpDataSource, not through a factory that was built.
 */
package com.akamai.amp.media.exowrapper2;

import android.content.Context;

import com.akamai.amp.downloader.LocalPathProvider;
import com.akamai.amp.exoplayer2.DefaultRenderersFactory;
import com.akamai.amp.exoplayer2.RenderersFactory;
import com.akamai.amp.exoplayer2.ampcustom.AMPPreSettings;
import com.akamai.amp.exoplayer2.upstream.DataSource;
import com.akamai.amp.exoplayer2.upstream.DefaultDataSourceFactory;
import com.akamai.amp.exoplayer2.upstream.DefaultHttpDataSource;
import com.akamai.amp.exoplayer2.upstream.HttpDataSource;
import com.akamai.amp.utils.Utils;

import java.util.HashMap;

/**
 * Builds the renderers and data sources ExoWrapper and DrmHandler hand to the player.
 */
public class DataSourceBuilder {

    public static RenderersFactory buildRendererFactory(Context context, boolean preferExtensionDecoders) {
        // Extension decoders are switched on either way; the flag only decides whether they are
        // preferred over the built-in ones.
        return new DefaultRenderersFactory(context).setExtensionRendererMode(preferExtensionDecoders
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    public static DataSource.Factory buildDataSourceFactory(Context context, LocalPathProvider localPathProvider) {
        return new DefaultDataSourceFactory(context, buildHttpDataSourceFactory());
    }

    public static HttpDataSource.Factory buildHttpDataSourceFactory() {
        // Read on each call, so a user agent set later applies only to factories built afterwards;
        // when none is set, Utils.getDefaultUserAgent supplies it.
        String userAgent = AMPPreSettings.getPreSettingsInstance().getUserAgent();
        return new DefaultHttpDataSource.Factory(userAgent != null ? userAgent : Utils.getDefaultUserAgent());
    }

    /**
     * Sends the Common Media Client Data (header name to value) with every request from now on.
     */
    public static void updateCommonMediaClientData(HashMap<String, String> commonMediaClientData) {
        DefaultHttpDataSource.setCommonMediaClientData(commonMediaClientData);
    }
}
