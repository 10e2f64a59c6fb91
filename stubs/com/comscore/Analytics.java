// Stand-in for comScore's com.comscore.Analytics (native SDK): keeps the configuration and start, records each call.
package com.comscore;

import android.content.Context;

import java.util.Map;

public class Analytics {
    private static final Configuration configuration = new Configuration();

    public static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Only logs the call, while the real SDK starts collecting and sending measurement data here.
     */
    public static void start(Context appContext) {
        CallLog.record("Analytics.start()");
    }

    public static void setLogLevel(int level) {
        CallLog.record("Analytics.setLogLevel(" + level + ")");
    }

    /**
     * A fixed string, not the real SDK's version.
     */
    public static String getVersion() {
        return "6.5.0 (stand-in)";
    }

    public static void notifyEnterForeground() {
        CallLog.record("Analytics.notifyEnterForeground()");
    }

    public static void notifyExitForeground() {
        CallLog.record("Analytics.notifyExitForeground()");
    }

    public static void notifyUxActive() {
        CallLog.record("Analytics.notifyUxActive()");
    }

    public static void notifyUxInactive() {
        CallLog.record("Analytics.notifyUxInactive()");
    }

    public static void notifyHiddenEvent() {
        CallLog.record("Analytics.notifyHiddenEvent()");
    }

    public static void notifyHiddenEvent(Map<String, String> labels) {
        CallLog.record("Analytics.notifyHiddenEvent(" + labels + ")");
    }

    public static void notifyViewEvent() {
        CallLog.record("Analytics.notifyViewEvent()");
    }

    public static void notifyViewEvent(Map<String, String> labels) {
        CallLog.record("Analytics.notifyViewEvent(" + labels + ")");
    }
}
