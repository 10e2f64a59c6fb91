package com.akamai.amp.uimobile.generic.media;

import android.content.Context;

/**
 * Manages the control overlay UI state and data
 */
public class ControlOverlayState {
    //region Constants
    public static final int UPDATE_TIME_INTERVAL_IN_MILLISECONDS = 1000;
    /**
     * In milliseconds, the unit getAutoHideDuration() returns. setAutoHideDuration() takes seconds
     * instead.
     */
    public static final int AUTO_HIDE_DEFAULT_DURATION_IN_MILLISECONDS = 4000;
    public static final int DEFAULT_SKIP_REPLAY_DURATION_IN_SECONDS = 15;
    //endregion Constants
    //region Data Members
    private boolean isOverlayReady = false;
    /**
     * Starts enabled even when TalkBack is on, until enableAutoHide() is called.
     */
    private boolean isAutoHideEnabled = true;
    private boolean isFullScreen = false;
    private boolean isPaused = false;
    private boolean isCCOn = false;
    private boolean isVolumeOn = true;
    private boolean isAdPlaying = false;
    private boolean disableAdBreakBehavior = false;
    private boolean showNegativeTimeRemaining = false;
    private boolean isLive = false;
    private boolean hasPlaybackEnded = false;
    private boolean hasCCButtonBeenPressed = false;

    private int currentDVRPosition;
    /**
     * Both skip and replay default to 15 seconds and are stored as seconds, not milliseconds.
     */
    private int skipToInSeconds = DEFAULT_SKIP_REPLAY_DURATION_IN_SECONDS;
    private int replaytToInSeconds = DEFAULT_SKIP_REPLAY_DURATION_IN_SECONDS;
    private int autoHideDuration = AUTO_HIDE_DEFAULT_DURATION_IN_MILLISECONDS;
    /**
     * Stays -1 until setPreviousVolumeLevel() is called.
     */
    private int previousVolumeLevel = -1;

    private long lastTimeUpdateRequested = 0;

    /**
     * Starts empty rather than null, so the getter returns a non-null value until null is passed
     * to the setter.
     */
    private String currentThumbnailUrl = "";
    //endregion Data Members

    /**
     * Informs the system if the overlay is ready to use and receive events
     *
     * @param overlayReady true if ready, false otherwise
     */
    public void setOverlayReady(boolean overlayReady) {
        isOverlayReady = overlayReady;
    }

    /**
     * Indicates if the overlay is ready to use and receive events
     *
     * @return true if ready, false otherwise
     */
    public boolean isOverlayReady() {
        return isOverlayReady;
    }

    /**
     * Indicates if the playback has already ended
     *
     * @return true if ended, false otherwise
     */
    public boolean hasPlaybackEnded() {
        return hasPlaybackEnded;
    }

    /**
     * Indicates if the playback is current paused
     *
     * @return true if it is paused, false otherwise
     */
    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Sets the player paused state
     *
     * @param paused true if it is paused, false otherwise
     */
    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    /**
     * Informs the playback has already ended.
     *
     * @param value true if it has ended, false otherwise
     */
    public void setHasPlaybackEnded(boolean value) {
        hasPlaybackEnded = value;
    }

    /**
     * Indicates if the Closed Captions are on
     *
     * @return true if they are on, false otherwise
     */
    public boolean isCCOn() {
        return isCCOn;
    }

    /**
     * Changes the CC on/off state
     *
     * @param CCOn if true, CC is on, false otherwise
     */
    public void setCCOn(boolean CCOn) {
        isCCOn = CCOn;
    }

    /**
     * Indicates if the overlay has Auto-Hide enabled
     *
     * @return true if it is, false otherwise
     */
    public boolean isAutoHideEnabled() {
        return isAutoHideEnabled;
    }

    /**
     * Disable or Enable auto-hide
     *
     * @param autoHideEnabled true if it is, false otherwise
     * @param context         the context necessary to run this (to be obtained from findViewById)
     */
    public void enableAutoHide(Context context, boolean autoHideEnabled) {
        // When touch exploration is on, the request is ignored and auto-hide is forced off, so the
        // controls stay on screen. This is checked only when called, so a later TalkBack change
        // needs another call to take effect.
        if (AccessibilityHelper.isTalkBackEnabled(context)) {
            isAutoHideEnabled = false;
        } else {
            isAutoHideEnabled = autoHideEnabled;
        }
    }

    /**
     * Indicates that the skip-to value in seconds
     *
     * @return the skip-to value in seconds
     */
    public int getSkipToInSeconds() {
        return skipToInSeconds;
    }

    /**
     * Sets the skip-to value in seconds
     *
     * @param skipToInSeconds value in seconds
     */
    public void setSkipToInSeconds(int skipToInSeconds) {
        this.skipToInSeconds = skipToInSeconds;
    }

    /**
     * Indicates that the rewind-to value in seconds
     *
     * @return the rewind-to value in seconds
     */
    public int getReplaytToInSeconds() {
        return replaytToInSeconds;
    }

    /**
     * Sets the rewind-to value in seconds
     *
     * @param replaytToInSeconds value in seconds
     */
    public void setReplaytToInSeconds(int replaytToInSeconds) {
        this.replaytToInSeconds = replaytToInSeconds;
    }

    /**
     * Indicates if the playback is playing ad contents
     *
     * @return true if it is, false otherwise
     */
    public boolean isAdPlaying() {
        return isAdPlaying;
    }

    /**
     * Sets the ad playing state
     *
     * @param adPlaying true if it is, false otherwise
     */
    public void setAdPlaying(boolean adPlaying) {
        isAdPlaying = adPlaying;
    }

    /**
     * Retrieves the previous player volume level
     *
     * @return previous volume level
     */
    public int getPreviousVolumeLevel() {
        return previousVolumeLevel;
    }

    /**
     * Sets the previous player volume level
     *
     * @param previousVolumeLevel volume level
     */
    public void setPreviousVolumeLevel(int previousVolumeLevel) {
        this.previousVolumeLevel = previousVolumeLevel;
    }

    /**
     * Indicates if the volume is on
     *
     * @return true if it is, false otherwise
     */
    public boolean isVolumeOn() {
        return isVolumeOn;
    }

    /**
     * Sets the volume on/off state
     *
     * @param volumeOn true if it is on, false otherwise
     */
    public void setVolumeOn(boolean volumeOn) {
        isVolumeOn = volumeOn;
    }

    /**
     * Retrieves the Auto-Hide duration value
     *
     * @return duration value in milliseconds
     */
    public int getAutoHideDuration() {
        // Returns milliseconds. Passing this value back to setAutoHideDuration() multiplies it
        // again: 4000 becomes 4000000.
        return autoHideDuration;
    }

    /**
     * Sets the Auto-Hide duration value
     *
     * @param autoHideDuration duration value in seconds
     */
    public void setAutoHideDuration(int autoHideDuration) {
        // The input is in seconds and stored in milliseconds: 4 becomes 4000. Zero posts the hide
        // with no delay. Inputs above 2147483 overflow int.
        this.autoHideDuration = autoHideDuration * 1000;
    }

    /**
     * Indicates if the player is set to full screen
     *
     * @return true if it is, false otherwise
     */
    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Sets the fullscreen state
     *
     * @param fullScreen true if it is fullscreen, false otherwise
     */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    /**
     * Indicates if the feature to stop playback and ad break is disabled
     *
     * @return value of isAdBreakBehaviourDisabled
     */
    public boolean isAdBreakBehaviorDisabled() {
        return disableAdBreakBehavior;
    }

    /**
     * Sets the state of the feature disabling playback and ad break
     *
     * @param currentState whether or not the feature should be disabled
     */
    public void setDisableAdBreakBehavior(boolean currentState) {
        this.disableAdBreakBehavior = currentState;
    }

    /**
     * Indicates if the CC button on the overlay has been pressed
     *
     * @return true if it has been pressed, false otherwise
     */
    public boolean hasCCButtonBeenPressed() {
        return hasCCButtonBeenPressed;
    }

    /**
     * Sets the CC button pressed state
     *
     * @param hasCCButtonBeenPressed true if it has been pressed, false otherwise
     */
    public void setHasCCButtonBeenPressed(boolean hasCCButtonBeenPressed) {
        this.hasCCButtonBeenPressed = hasCCButtonBeenPressed;
    }

    /**
     * Retrieves the current seconds offset for a live DVR stream
     *
     * @return current DVR position
     */
    public int getCurrentDVRPosition() {
        return currentDVRPosition;
    }

    /**
     * Sets the current DVR position offset in seconds
     *
     * @param currentDVRPosition current DVR position
     */
    public void setCurrentDVRPosition(int currentDVRPosition) {
        this.currentDVRPosition = currentDVRPosition;
    }

    /**
     * Indicates whether the time remain should display a negative value
     *
     * @return true if it should use negative value, false otherwise
     */
    public boolean isShowingNegativeTimeRemaining() {
        return showNegativeTimeRemaining;
    }

    /**
     * Changes the way to show time remaining
     *
     * @param showNegativeTimeRemaining if true, shows a negative value, otherwise shows the playback length
     */
    public void setShowNegativeTimeRemaining(boolean showNegativeTimeRemaining) {
        this.showNegativeTimeRemaining = showNegativeTimeRemaining;
    }

    /**
     * Indicates if it is playing a live stream
     *
     * @return true if it is, false otherwise
     */
    public boolean isLive() {
        return isLive;
    }

    /**
     * Sets the is live state
     *
     * @param live true if live, false otherwise
     */
    public void setLive(boolean live) {
        isLive = live;
    }

    /**
     * Retrieves the time when the time was last updated on the overlay
     *
     * @return timestamp in milliseconds of the last update request
     */
    public long getLastTimeUpdateRequested() {
        return lastTimeUpdateRequested;
    }

    /**
     * Sets the time when the last update happened
     */
    public void setLastTimeUpdateRequested() {
        // Wall-clock time, so it moves if the device clock is changed.
        lastTimeUpdateRequested = System.currentTimeMillis();
    }

    /**
     * Retrieves the current thumbnail url for preview purposes
     *
     * @return current thumbnail url
     */
    public String getCurrentThumbnailUrl() {
        return currentThumbnailUrl;
    }

    /**
     * Sets the current thumbnail url
     *
     * @param currentThumbnailUrl new thumbnail url to load
     */
    public void setCurrentThumbnailUrl(String currentThumbnailUrl) {
        this.currentThumbnailUrl = currentThumbnailUrl;
    }
}
