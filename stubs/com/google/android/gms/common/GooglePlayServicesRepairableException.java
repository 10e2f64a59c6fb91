// Stand-in for Play services' GooglePlayServicesRepairableException: Play services need a user action first.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
  public GooglePlayServicesRepairableException(String message) {
    super(message);
  }
}
