/*
 * Told when a cast app starts, connects to a device and disconnects.
 */
package com.akamai.amp.cast;

public interface OTTDeviceEventsListener {
    void onCastAppInit();

    void onCastAppConnected(OTTDevice ottDevice);

    void onCastAppDisconnected();
}
