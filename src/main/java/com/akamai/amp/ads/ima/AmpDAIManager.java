package com.akamai.amp.ads.ima;

/**
 * The IMA DAI manager: streams with server side inserted ads.
 */
public interface AmpDAIManager extends IMAAdsPlugin {

    /**
     * Plays the live stream of the asset key.
     */
    void playWithServerAds(String assetKey);

    /**
     * Plays the VOD stream of the content source and video ids.
     */
    void playWithServerAds(String contentSourceId, String videoId);
}
