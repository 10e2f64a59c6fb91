// Stand-in for the IMA SDK's BaseManager: the listeners of an ads or stream manager; events go out on the main thread.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseManager {

    static final long POLL_MS = 250;

    final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    boolean destroyed;

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public abstract void init(AdsRenderingSettings settings);

    public abstract AdProgressInfo getAdProgressInfo();

    /** Stops the manager: no more events, no more polling. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** Runs on the main thread now, or later when called from another thread; nothing after destroy. */
    void run(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!destroyed) {
                task.run();
            }
        } else {
            post(task);
        }
    }

    void post(Runnable task) {
        handler.post(() -> {
            if (!destroyed) {
                task.run();
            }
        });
    }

    void fire(AdEvent.AdEventType type, Ad ad) {
        fire(type, ad, null);
    }

    void fire(AdEvent.AdEventType type, Ad ad, Map<String, String> adData) {
        AdEvent event = new AdEvent(type, ad, adData);
        post(() -> {
            for (AdEvent.AdEventListener listener : eventListeners) {
                listener.onAdEvent(event);
            }
        });
    }

    void fireError(String message) {
        AdErrorEvent event = new AdErrorEvent(new AdError(message));
        post(() -> {
            for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                listener.onAdError(event);
            }
        });
    }
}
