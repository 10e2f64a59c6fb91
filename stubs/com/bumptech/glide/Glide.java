// Stand-in for Glide (its dependency chain is not served here): a small image loader with a memory cache.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {
    private static Glide instance;

    /**
     * At most 32 bitmaps of any size; Glide bounds its memory cache by bytes.
     */
    final LruCache<String, Bitmap> memoryCache = new LruCache<>(32);
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized Glide get(Context context) {
        if (instance == null) {
            instance = new Glide();
        }
        return instance;
    }

    public static RequestManager with(View view) {
        return new RequestManager(get(view.getContext()));
    }

    public void clearMemory() {
        memoryCache.evictAll();
    }

    /** Reads the image at a URL or file path; null when it can't be read. */
    Bitmap fetch(String model) {
        Bitmap cached = memoryCache.get(model);
        if (cached != null) {
            return cached;
        }
        try (InputStream in = model.contains("://") ? new URL(model).openStream() : new FileInputStream(model)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                memoryCache.put(model, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
