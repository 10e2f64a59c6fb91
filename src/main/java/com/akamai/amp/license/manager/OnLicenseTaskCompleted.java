/*
 * Told whether a licence was retrieved, and on failure whether playback may still go on.
 */
package com.akamai.amp.license.manager;

public interface OnLicenseTaskCompleted {

    void onLicenseRetrievedSuccessfully(String result);

    void onLicenseFailed(boolean allowPlayback);
}
