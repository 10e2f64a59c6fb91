// Stand-in for Akamai's AMPPreSettings: player settings made before playback; nothing in this project sets them, so the defaults apply.
package com.akamai.amp.exoplayer2.ampcustom;

import com.akamai.amp.exoplayer2.LoadControl;

import java.util.HashMap;
import java.util.Map;

public class AMPPreSettings {
    private static final AMPPreSettings INSTANCE = new AMPPreSettings();

    private final LowLatencySettings lowLatencySettings = new LowLatencySettings();
    private final LoadControl loadControl = new LoadControl() {
    };
    private final Map<String, String> httpHeaders = new HashMap<>();

    public static AMPPreSettings getPreSettingsInstance() {
        return INSTANCE;
    }

    public LowLatencySettings getLowLatencySettings() {
        return lowLatencySettings;
    }

    /** The Widevine security level to ask for ("L1"/"L3"), or null for the device's default. */
    public String getSecurityLevel() {
        return null;
    }

    public LoadControl getDefaultLoadControl() {
        return loadControl;
    }

    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public boolean allowChunklessPreparation() {
        return false;
    }

    /** The user agent to send, or null for the default one. */
    public String getUserAgent() {
        return null;
    }
}
