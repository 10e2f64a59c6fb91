// Stand-in for Akamai's LowLatencySettings: low-latency live tuning; nothing in this project turns it on, so the defaults apply.
package com.akamai.amp.exoplayer2.ampcustom;

public class LowLatencySettings {

    public boolean isLowLatencyTurnedOn() {
        return false;
    }

    /** Starts syncing the clock with a time server (for low latency only); the device clock is kept here. */
    public void startSntpClient() {
    }

    public float getTargetLowLatencyBuffer() {
        return 3000f;
    }

    public float getMaxLowLatencyBuffer() {
        return 6000f;
    }

    public boolean allowSeekJumps() {
        return false;
    }
}
