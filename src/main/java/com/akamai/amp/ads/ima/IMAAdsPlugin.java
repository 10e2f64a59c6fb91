package com.akamai.amp.ads.ima;

import com.akamai.amp.ads.IAdsPlugin;
import com.akamai.amp.ads.ima.adprogress.AdProgressChecker;
import com.akamai.amp.media.networking.IAutoRecoveryCallback;
import com.akamai.amp.plugins.VideoBasedPlugin;
import com.akamai.amp.utils.LogManager;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.BaseManager;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

import java.util.Map;

/**
 * The {@link IAdsPlugin} extension for the Google IMA SDK.
 */
public interface IMAAdsPlugin extends IAdsPlugin {

    /**
     * Enables or disables ads.
     * @param isEnabled
     */

    void setAdsEnabled(boolean isEnabled);
    /**
     * Resume playing of video automatically once the player is paused.
     *
     * @param isAutomatic_
     */
    void setResumeVideoAutomatically(boolean isAutomatic_);

    /**
     * Get the array of mime types used to load media files.
     *
     * @return String[]
     */
    String[] getAdsMimeType();

    /**
     * Set the mime types to be used when the media file is loaded.
     *
     * @param argAdsMimeType_
     */
    public void setAdsMimeType(String [] argAdsMimeType_);

    /**
     * Get the ad tag parameters.
     * @return Map of parameter names to values
     */
    Map<String, String> getAdTagParemeters();

    /**
     * Set the ad tag parameters.
     * @param adTagParameters
     *
     */

    void setAdTagParameters(Map<String,String> adTagParameters);

    /**
     * @return the checker used for ad progress
     */
    AdProgressChecker getAdProgressChecker();

    void forceError();

    /**
     * Sets the bookmark time from which playback resumes.
     *
     * @param bookMarkTime
     */
    void setBookMarkTime(double bookMarkTime);

    /**
     * @param maxTimeout
     */
    void setLoadVideoTimeout(int maxTimeout);

    void disableAdsUI();

    void enableAdsUI();

    /**
     * Acts only for client-side ads. The server-side handler leaves it empty, and resumeAd behaves
     * the same way.
     */
    void pauseAd();

    void resumeAd();

    /**
     * @return SDK default AdsManager
     */
    BaseManager getManager();

    /**
     * Fetches the current countdown setting.
     *
     * @return boolean
     */
    boolean isAdsCountdownEnabled();

    /**
     * Only the server-side handler builds and requests a stream. The client-side handler reports
     * the call as invalid.
     */
    void playWithServerAds();

    public ContentProgressProvider getContentProgressProvider();

    IAutoRecoveryCallback getAutoRecoveryCallback();

    boolean isAdPlaying();

    boolean isAdStarted();

    /**
     * The client-side handler ignores the flag. The server-side handler resumes playback only when
     * it is true, after resuming its parent.
     */
    void onResume(boolean firstTime);

    /**
     * The server-side handler pauses playback before pausing its parent view.
     */
    void onPause();

    void setLog(LogManager.Logs logInfo);

    void log(String message);

    Ad getLatestAd();

    void clearEventsListener();

    /**
     * @param bitrateKbps int
     */
    void setBitrateKbps(int bitrateKbps);

    /**
     * Enable preloading of ads.
     */
    public void enableAdPreloading();

    /**
     * Disables preloading of ads.
     */
    void disableAdPreloading();

    /**
     * Whether ad preloading is used or not.
     *
     * @return boolean
     */
    boolean isAdPreloadingEnabled();

    /**
     * Adds no members to VideoBasedPlugin.
     */
    interface IMAVideoBasedPlugin extends VideoBasedPlugin {
    }
}
