package com.akamai.amp.plugins;

/**
 * A plugin that plays video of its own over the content (e.g. ads).
 */
public interface VideoBasedPlugin {

    boolean isPluginActive();

    boolean isPluginPlaying();

    /**
     * Acts on the plugin's own video; resumePluginContent undoes it.
     */
    void pausePluginContent();

    void resumePluginContent();
}
