package com.akamai.amp;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs UI work on the main thread.
 */
public class ThreadHolder {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
     * execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void execute(Runnable runnable) {
        // Always deferred: the runnable runs later, even when execute is called on the main
        // thread.
        handler.post(runnable);
    }
}
