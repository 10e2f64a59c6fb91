package com.akamai.amp.downloader;

import android.content.Context;

/**
 * Where downloaded media is kept. Nothing is downloaded in this project, so it is only created.
 */
public class LocalPathProvider {

    /**
     * The context is accepted but not kept.
     */
    public LocalPathProvider(Context context) {
    }
}
