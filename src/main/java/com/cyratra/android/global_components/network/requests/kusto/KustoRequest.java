/*
 * Base for event requests. getJsonBody builds the fields common to all of them (type, time,
 * platform, package, app and OS versions, device model), while each subclass supplies the event
 * type and the log tag.
 */
package com.cyratra.android.global_components.network.requests.kusto;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyratra.android.utils.JSONUtils;
import com.cyratra.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KustoRequest {

    private static final String EVENT_TYPE = "eventType";
    private static final String TIMESTAMP = "timestamp";
    private static final String PLATFORM = "platform";
    private static final String PACKAGE_NAME = "packageName";
    private static final String APP_VERSION = "appVersion";
    private static final String OS_VERSION = "osVersion";
    private static final String DEVICE_MODEL = "deviceModel";

    private final Context mContext;

    public KustoRequest(Context context) {
        this.mContext = context;
    }

    /**
     * @return the fields every Kusto event carries; subclasses add their own to it
     */
    public JSONObject getJsonBody() throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put(EVENT_TYPE, getEventType());
        // Read on each call, in milliseconds since the epoch, so a body built twice carries two
        // different timestamps.
        jsonBody.put(TIMESTAMP, System.currentTimeMillis());
        jsonBody.put(PLATFORM, "android");
        jsonBody.put(PACKAGE_NAME, mContext.getPackageName());
        jsonBody.put(APP_VERSION, JSONUtils.getJsonNullIfNeeded(getAppVersion()));
        jsonBody.put(OS_VERSION, Build.VERSION.RELEASE);
        jsonBody.put(DEVICE_MODEL, Build.MODEL);
        return jsonBody;
    }

    private String getAppVersion() {
        // Asks about the app's own package, so a failure is unusual; it is logged under the
        // subclass's tag and turned into null.
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(getTag(), "KustoRequest | getAppVersion | Package not found.");
            return null;
        }
    }

    /**
     * Package-private abstract methods can only be implemented by subclasses in this same package.
     */
    abstract String getEventType();

    abstract String getTag();
}
