/*
 * Caches the advertising ID and limit-ad-tracking flag so callers can read them without blocking.
 * A shared instance registers for app state changes, and each move to the foreground starts a
 * background fetch through AppSessionModel that overwrites the two fields. Until a fetch finishes,
 * both getters return "UNKNOWN".
 */
package tv.belsario.utils.ads;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.utils.model.session.app.AppSessionModel;

public class MobileCacheAdvertisingIdClient implements AdvertisingIdClientInterface, AppStateListener {
    private static final String LOG_TAG = MobileCacheAdvertisingIdClient.class.getSimpleName();

    /**
     * These are volatile because the background fetch writes them while other threads read them.
     */
    private volatile String limitAdTracking = "UNKNOWN";
    private volatile String idfa = "UNKNOWN";

    private static MobileCacheAdvertisingIdClient mobileCacheAdvertisingIdClient;

    public static MobileCacheAdvertisingIdClient getInstance(){
        if(mobileCacheAdvertisingIdClient == null) {
            mobileCacheAdvertisingIdClient = new MobileCacheAdvertisingIdClient();
        }
        return mobileCacheAdvertisingIdClient;
    }

    public void listenForAppStateChanges() {
        AppStateMonitor.getInstance().addListener(mobileCacheAdvertisingIdClient);
    }

    public void fetchAndCacheAdId() {
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                limitAdTracking = AppSessionModel.getInstance().getLimitAdTracking("android");
                if (limitAdTracking != "UNKNOWN") {
                    idfa = AppSessionModel.getInstance().getDeviceIDFAWithUpperCase("android");
                    Logger.v(LOG_TAG, "Updated idfa: " + idfa);
                }
            }
        });
    }

    @Override
    public void onForeground() {
        Logger.v(LOG_TAG, "App is in foreground!");
        // Refetches on every return to the foreground, so values changed while the app was away
        // are picked up.
        fetchAndCacheAdId();
    }

    @Override
    public void onBackground() {
        Logger.v(LOG_TAG, "App is in background!");
    }

    @Override
    public String getLimitAdTracking() {
        // Returns the cached value at once, even while a fetch may still be running.
        return limitAdTracking;
    }

    @Override
    public String getDeviceIDFA() {
        return idfa;
    }
}
