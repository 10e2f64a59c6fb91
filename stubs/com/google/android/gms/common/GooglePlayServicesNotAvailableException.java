// Stand-in for Play services' GooglePlayServicesNotAvailableException: the device has no (usable) Play services.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
  public final int errorCode;

  public GooglePlayServicesNotAvailableException(int errorCode) {
    super("Google Play services not available, error " + errorCode);
    this.errorCode = errorCode;
  }
}
