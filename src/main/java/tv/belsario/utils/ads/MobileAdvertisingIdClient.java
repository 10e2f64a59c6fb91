/*
 * Reads the device's advertising ID and limit-ad-tracking flag from Google Play services on every
 * call, returning them as strings and falling back to "UNKNOWN" when the lookup throws.
 */
package tv.belsario.utils.ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import tv.belsario.utils.Logger;

public class MobileAdvertisingIdClient implements AdvertisingIdClientInterface {
	private static final String LOG_TAG = "MobileAdvertisingIdClient";

	private final Context context;

	MobileAdvertisingIdClient(Context context) {
		// Keeps the application context so the client never holds on to a shorter-lived context
		// that was passed in.
		this.context = context.getApplicationContext();
	}

	@Override
	public String getLimitAdTracking() {
		String limitAdTracking;
		try {
			// This is a blocking lookup, and Play services rejects calls made on the main thread,
			// which would land in the catch below.
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			limitAdTracking = String.valueOf(adInfo.isLimitAdTrackingEnabled());
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Error checking isLimitAdTrackingEnabled" + e.getMessage());
			limitAdTracking = "UNKNOWN";
		}
		Logger.v(LOG_TAG, "Limit Ad tracking = " + limitAdTracking);

		return limitAdTracking;
	}

	@Override
	public String getDeviceIDFA() {
		String idfa;
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			idfa = adInfo.getId();
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Error getting IDFA " + e.getMessage());
			idfa = "UNKNOWN";
		}
		Logger.v(LOG_TAG, "IDFA = " + idfa);

		return idfa;
	}
}
