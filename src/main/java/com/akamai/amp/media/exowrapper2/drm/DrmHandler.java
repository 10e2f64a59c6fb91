/*
 * Turns DRM settings carried as Intent extras into a player DRM session manager. The constructor
 * parses the extras once into a private DrmInfo snapshot. getDRMSessionManager later reads that
 * snapshot and either returns a dummy manager when no DRM was requested or builds a
 * DefaultDrmSessionManager whose license requests go through an HTTP callback. Problems are logged
 * through ExoMessages resource ids and leave a null DrmInfo or a null session manager.
 */
package com.akamai.amp.media.exowrapper2.drm;

import android.content.Context;
import android.content.Intent;
import android.media.MediaDrm;

import com.akamai.amp.exoplayer2.drm.DefaultDrmSessionManager;
import com.akamai.amp.exoplayer2.drm.DrmSessionManager;
import com.akamai.amp.exoplayer2.drm.DummyExoMediaDrm;
import com.akamai.amp.exoplayer2.drm.ExoMediaDrm;
import com.akamai.amp.exoplayer2.drm.FrameworkMediaDrm;
import com.akamai.amp.exoplayer2.drm.HttpMediaDrmCallback;
import com.akamai.amp.exoplayer2.drm.UnsupportedDrmException;
import com.akamai.amp.exoplayer2.upstream.HttpDataSource;
import com.akamai.amp.exoplayer2.util.Log;
import com.akamai.amp.exoplayer2.util.Util;
import com.akamai.amp.media.exowrapper2.DataSourceBuilder;
import com.akamai.amp.media.exowrapper2.ExoMessages;
import com.akamai.amp.utils.LogManager;

import java.util.UUID;

public class DrmHandler {

    /**
     * Accepted values for the securityLevel argument; any other value, including null, keeps the
     * framework's default provider.
     */
    public static final String      L1 = "L1";
    public static final String      L3 = "L3";

    private static final String         TAG;

    private DrmInfo drmInfo;
    private Context context;

    static {
        TAG = DrmHandler.class.getSimpleName();
    }

    public DrmHandler(Context context, Intent intent) {
        this.context = context;
        buildDRMInfo(intent);
    }

    /**
     * Leaves drmInfo null, without logging, when neither scheme extra is present; that null later
     * selects the dummy session manager.
     */
    private void buildDRMInfo(Intent intent) {

        if (!intent.hasExtra("drm_scheme") && !intent.hasExtra("drm_scheme_uuid")) {
            return;
        }

        int messageId = 3;
        String drmLicenseUrl = intent.getStringExtra("drm_license_url");
        String[] drmKeyRequestProperties = intent.getStringArrayExtra("drm_key_request_properties");
        boolean drmMultiSession = intent.getBooleanExtra("drm_multi_session", false);
        // When both extras exist, "drm_scheme" wins; a value Util.getDrmUuid cannot map yields
        // null.
        UUID drmSchemeUuid = Util.getDrmUuid(intent.getStringExtra(intent.hasExtra("drm_scheme") ?
                "drm_scheme" : "drm_scheme_uuid"));

        // An unresolvable scheme only logs message 2 and leaves drmInfo null, so
        // getDRMSessionManager later returns the dummy manager as if no DRM had been requested.
        if (drmSchemeUuid == null) {
            messageId = 2;
        }
        else {
            drmInfo = new DrmInfo(drmSchemeUuid, drmLicenseUrl, drmKeyRequestProperties, drmMultiSession);
        }

        if (drmInfo == null) {
            Log.e(TAG, ExoMessages.getResource(messageId));
        }
    }

    /**
     * Returns null after logging when the API level is below 18 (message 1) or the device does not
     * support the scheme (message 2); callers must handle that null.
     */
    public DrmSessionManager getDRMSessionManager(final String securityLevel) {

        int messageId = 3;
        DrmSessionManager drmSessionManager = null;

        if (drmInfo == null) {
            drmSessionManager = DrmSessionManager.getDummyDrmSessionManager();
        }
        else if (Util.SDK_INT < 18) {
            messageId = 1;
        }
        else if (MediaDrm.isCryptoSchemeSupported(drmInfo.drmScheme)) {
            HttpMediaDrmCallback mediaDrmCallback = createMediaDrmCallback(drmInfo.drmLicenseUrl,
                    drmInfo.drmKeyRequestProperties);

            ExoMediaDrm.Provider mediaDrmProvider = FrameworkMediaDrm.DEFAULT_PROVIDER;

            // For L1 or L3 the provider creates each framework MediaDrm itself so the
            // securityLevel property is set before the session manager uses it; if creation fails,
            // a DummyExoMediaDrm is returned instead of an exception.
            if (L1.equals(securityLevel) || L3.equals(securityLevel)) {
                mediaDrmProvider = uuid -> {
                    try {
                        ExoMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);
                        mediaDrm.setPropertyString("securityLevel", securityLevel);
                        return mediaDrm;
                    }
                    catch (UnsupportedDrmException e) {
                        return new DummyExoMediaDrm();
                    }
                };
            }

            DefaultDrmSessionManager.Builder builder =
                    new DefaultDrmSessionManager.Builder()
                            .setUuidAndExoMediaDrmProvider(drmInfo.drmScheme, mediaDrmProvider)
                            .setMultiSession(drmInfo.drmMultiSession);

            drmSessionManager = builder.build(mediaDrmCallback);

        }
        else {
            messageId = 2;
        }

        if (drmSessionManager == null) {
            LogManager.error(TAG, ExoMessages.getResource(messageId));
        }

        return drmSessionManager;
    }

    /**
     * Key request properties arrive as a flat name/value array: {"A","1","B","2"} sets A=1 and
     * B=2. The bound length-1 drops an unpaired last element, so a length-3 array sets only the
     * first pair.
     */
    private HttpMediaDrmCallback createMediaDrmCallback(String licenseUrl, String[] keyRequestPropertiesArray) {

        HttpDataSource.Factory licenseDataSourceFactory = DataSourceBuilder.buildHttpDataSourceFactory();
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, licenseDataSourceFactory);

        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }

        return drmCallback;
    }

    /**
     * Immutable snapshot of the parsed extras; the license URL and the properties array may be
     * null.
     */
    private static final class DrmInfo {

        private final UUID drmScheme;
        private final String drmLicenseUrl;
        private final String[] drmKeyRequestProperties;
        private final boolean drmMultiSession;

        private DrmInfo(UUID drmScheme, String drmLicenseUrl, String[] drmKeyRequestProperties, boolean drmMultiSession) {

            this.drmScheme = drmScheme;
            this.drmLicenseUrl = drmLicenseUrl;
            this.drmKeyRequestProperties = drmKeyRequestProperties;
            this.drmMultiSession = drmMultiSession;
        }
    }
}
