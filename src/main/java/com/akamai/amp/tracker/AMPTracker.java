package com.akamai.amp.tracker;

import android.content.Context;
import android.os.Build;
import android.webkit.URLUtil;

import com.akamai.amp.utils.Utils;

/**
 * AMPTracker sends tracking events as beacons to the AMP endpoint.
 */
public class AMPTracker implements OnTaskCompleted {

    private static final String AMP_ENDPOINT = "https://beacon.example/amp.gif?";
    private AkamaiMetaData metaData;

    public AMPTracker(Context context) {

        String os = Build.VERSION.RELEASE;
        String platform = Utils.getPlatform(context);
        AkamaiEvent event = AkamaiEvent.CREATE;
        // Starts with the CREATE event but sends nothing. Beacons go out only from trackEvent.
        metaData = new AkamaiMetaData("Android", os, platform, event);
    }

    public void trackEvent(AkamaiEvent eventName) {
        this.metaData.setEvent(eventName);
        this.sendBeacon();
    }

    public void setLicenseData(String licenseKey, String packageName, long daysUntilExpiration) {
        this.metaData.setLicenseData(licenseKey, packageName, daysUntilExpiration);
    }

    private void sendBeacon() {

        // Built at send time, so each beacon carries the event that was just set.
        String qs = AMP_ENDPOINT + metaData.toQueryString();
        // A URL that fails this check drops the beacon without notice.
        if (URLUtil.isValidUrl(qs)) {
            new DoGetTask(this).execute(new String[]{qs, metaData.getEventType()});
        }
    }

    @Override
    public void onTaskCompleted(Integer status) {
        // This method is intentionally empty.
        // We need to have it in order to use the DoGetTask API.
    }
}
