// Stand-in helper for the comScore SDK (no such class there): the ordered log of every call made to the stand-in.
package com.comscore;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class CallLog {
    private static final String LOG_TAG = "comScore";
    private static final List<String> calls = new ArrayList<>();

    private CallLog() {
    }

    public static synchronized void record(String call) {
        calls.add(call);
        Log.i(LOG_TAG, call);
    }

    /** The calls recorded so far, oldest first, as "Class.method(values)". */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
