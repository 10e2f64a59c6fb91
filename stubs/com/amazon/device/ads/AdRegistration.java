// Stand-in for Amazon APS (not served here): the SDK registration, keeping the app key and settings.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
  private static AdRegistration instance;
  private static boolean geoLocation;
  private static boolean logging;
  private static String[] mraidVersions = new String[0];
  private static MRAIDPolicy mraidPolicy;

  private final String appKey;

  private AdRegistration(String appKey) {
    this.appKey = appKey;
  }

  /**
   * The context is ignored here and only the key is kept, whereas the real SDK uses the context to
   * initialize itself.
   */
  public static synchronized AdRegistration getInstance(String appKey, Context context) {
    if (instance == null || !appKey.equals(instance.appKey)) {
      instance = new AdRegistration(appKey);
    }
    return instance;
  }

  /** The registered app key, or null before registration. */
  static synchronized String registeredAppKey() {
    return instance == null || instance.appKey.isEmpty() ? null : instance.appKey;
  }

  public static void useGeoLocation(boolean enabled) {
    geoLocation = enabled;
  }

  public static void enableLogging(boolean enabled) {
    logging = enabled;
  }

  static boolean isLoggingEnabled() {
    return logging;
  }

  public static void setMRAIDSupportedVersions(String[] versions) {
    mraidVersions = versions.clone();
  }

  public static void setMRAIDPolicy(MRAIDPolicy policy) {
    mraidPolicy = policy;
  }
}
