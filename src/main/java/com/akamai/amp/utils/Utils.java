/*
 * Static helpers for the player: version checks, device and app facts, time and volume arithmetic,
 * host handling and view removal. It also holds a synchronized log buffer that LogManager appends
 * to and callers read or reset.
 */
package com.akamai.amp.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.akamai.amp.media.elements.AMPLibraryInfo;

import java.net.InetAddress;
import java.net.URL;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Utils {
    private static final String TAG = "Utils";
    /**
     * Shared across threads only through the synchronized methods below; it grows until resetLog
     * empties it.
     */
    private static final StringBuilder logLines = new StringBuilder();

    public static void checkModuleVersion(String module, String version) {
        // A mismatch is only logged; nothing is thrown.
        if (!AMPLibraryInfo.VERSION.equals(version)) {
            LogManager.error(TAG, module + " " + version + " does not match the player version " + AMPLibraryInfo.VERSION);
        }
    }

    public static UUID generateSessionId() {
        return UUID.randomUUID();
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label != null ? label.toString() : context.getPackageName();
    }

    public static long getDateDiff(Date from, Date to, TimeUnit timeUnit) {
        // Two dates 90,000 ms apart give 90 in SECONDS. convert truncates, so 1,999 ms gives 1,
        // and the result is negative when to comes before from.
        return timeUnit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
    }

    public static String getDefaultUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "AMP Android " + AMPLibraryInfo.VERSION + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "unknown";
    }

    /** The music stream's volume, 0 to 100. */
    public static int getDeviceVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A maximum of 15 and a current volume of 7 give 700 / 15 = 46, since integer division
        // truncates; a maximum of 0 yields 0 instead of dividing by zero.
        return max == 0 ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }

    static synchronized void appendLogLine(String tag, String message) {
        logLines.append(tag).append(": ").append(message).append('\n');
    }

    public static synchronized String getLogLines() {
        return logLines.toString();
    }

    public static synchronized void resetLog() {
        logLines.setLength(0);
    }

    public static int getNextIndex(ViewGroup viewGroup) {
        // The child count is the index just past the last child.
        return viewGroup.getChildCount();
    }

    public static String getPlatform(Context context) {
        return isFireTV(context) ? "FireTV" : "Android";
    }

    public static boolean isFireTV(Context context) {
        return context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    /** A host name with characters that are not allowed in DNS names (e.g. '_'); such a host is reached by its address. */
    public static boolean isNonStandardHost(String host) {
        return host != null && host.indexOf('_') >= 0;
    }

    public static URL setIPasHost(URL url) throws Exception {
        // Blocks on a DNS lookup and throws UnknownHostException when the host cannot be resolved.
        String address = InetAddress.getByName(url.getHost()).getHostAddress();
        // A port of -1 (none given) stays -1, and getFile keeps the path and query but drops any
        // fragment.
        return new URL(url.getProtocol(), address, url.getPort(), url.getFile());
    }

    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static void tryRemoveFromParent(View view) {
        // Only views whose parent is a ViewGroup are removed; null views and other views are left
        // alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
