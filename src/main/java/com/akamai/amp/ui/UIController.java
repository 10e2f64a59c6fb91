/*
 * Keeps a list of UI listeners and passes each scrubbing-end event on to every one of them;
 * duplicate and null registrations are refused and logged.
 */
package com.akamai.amp.ui;

import android.util.Log;

import com.akamai.amp.utils.LogManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A controller used to send UI events like scrubbing to registered listeners
 */
public class UIController {

    private final String TAG = getClass().getSimpleName();
    /**
     * Copy-on-write storage lets a listener add or remove listeners while onScrubbingEnded is
     * iterating, because each loop walks a snapshot.
     */
    private List<UIEventsListener> uiEventsListeners = new CopyOnWriteArrayList<UIEventsListener>();

    public void addEventsListener(UIEventsListener eventListener) {
        if (eventListener != null) {
            // contains uses equals, so a listener equal to one already registered is not added a
            // second time.
            if (uiEventsListeners.contains(eventListener)) {
                LogManager.log(TAG, "UIEventsListener is already added " + eventListener);
            } else {
                uiEventsListeners.add(eventListener);
            }
        } else {
            Log.e(TAG, "UIEventsListener Error: Listener cannot be null");
        }
    }

    public void removeEventsListener(UIEventsListener eventListener) {
        uiEventsListeners.remove(eventListener);
    }

    public void onScrubbingEnded() {
        for (UIEventsListener listener : uiEventsListeners) {
            listener.onScrubbingEnded();
        }
    }

    public void clearListeners() {
        uiEventsListeners.clear();
    }
}
