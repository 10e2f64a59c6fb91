/*
 * Writes debug and error lines to Logcat and to the in-memory buffer in Utils; only debug lines
 * obey the on/off switch.
 */
package com.akamai.amp.utils;

import android.util.Log;

public class LogManager {

    public interface Logs {
        void log(String message);
    }

    private static boolean logEnabled = true;

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void log(String tag, String message) {
        if (logEnabled) {
            // String.valueOf turns a null message into "null".
            Log.d(tag, String.valueOf(message));
            Utils.appendLogLine(tag, message);
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        Utils.appendLogLine(tag, message);
    }

    public static void error(String tag, Throwable throwable) {
        error(tag, Log.getStackTraceString(throwable));
    }

    /**
     * The message and the stack trace are joined by a newline into a single entry.
     */
    public static void error(String tag, String message, Throwable throwable) {
        error(tag, message + "\n" + Log.getStackTraceString(throwable));
    }
}
