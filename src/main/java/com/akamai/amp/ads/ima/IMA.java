package com.akamai.amp.ads.ima;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

/**
 * Builds the IMA ads managers.
 */
public class IMA {

    private final Context context;

    private ImaSdkSettings imaSdkSettings;

    private IMA(Context context) {
        this.context = context;
    }

    /**
     * The settings stay null unless withImaSdkSettings is called before building.
     */
    public static IMA create(Context context) {
        return new IMA(context);
    }

    /**
     * Returns this for chaining. The settings are read only when a manager is built.
     */
    public IMA withImaSdkSettings(ImaSdkSettings imaSdkSettings) {
        this.imaSdkSettings = imaSdkSettings;
        return this;
    }

    /**
     * @return a manager for client side ads, with the ads countdown shown
     */
    public AmpIMAManager buildClientSideManager() {
        // Every call builds a new handler with the settings set so far.
        return new ClientSideAdsHandler(context, false, imaSdkSettings);
    }
}
