/*
 * Adds to the IMA plugin the calls an app uses to attach a player view and container, register
 * listeners, set the ad tag URL and VAST timeout, and tear down. As an AlternativeTimelineListener
 * it also maps stream positions to content positions and back.
 */
package com.akamai.amp.ads.ima;

import com.akamai.amp.ads.AlternativeTimelineListener;
import com.akamai.amp.ads.IAdsComponentListener;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;

/**
 * The IMA ads manager the app drives: client side ads played over the content of a {@link VideoPlayerView}.
 */
public interface AmpIMAManager extends IMAAdsPlugin, AlternativeTimelineListener {

    void setVideoPlayerView(VideoPlayerView videoPlayerView);

    void setVideoPlayerContainer(VideoPlayerContainer videoPlayerContainer);

    void addEventsListener(IAdsComponentListener listener);

    void setAdsUrl(String adsUrl);

    void setVastTimeout(int timeout);

    void onDestroy();

    boolean isClientSideAds();

    boolean isServerSideAds();

    AdDisplayContainer getAdDisplayContainer();

    void doProxyInit();

    void doProxyInit(int channelId);

    void doSessionInit();

    void doSessionInit(int channelId);
}
