/*
 * Declares two String getters: the limit-ad-tracking value and the device IDFA.
 */
package tv.belsario.utils.ads;

public interface AdvertisingIdClientInterface {
	String getLimitAdTracking();

	String getDeviceIDFA();
}
