package com.akamai.amp.media.mute;

/**
 * Told when MuteHelper mutes, unmutes or sets the volume.
 */
public interface MuteListener {

    void onMuted();

    void onUnmuted();

    /**
     * Receives the volume that was set.
     */
    void onVolumeChanged(float volume);
}
