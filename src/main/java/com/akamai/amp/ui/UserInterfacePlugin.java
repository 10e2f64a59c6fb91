/*
 * Declares what a player interface supplies to the container it is bound to: cast hooks, control
 * visibility, a play button click listener and its root view.
 */
package com.akamai.amp.ui;

import android.view.View;

import com.akamai.amp.cast.OTTDeviceEventsListener;
import com.akamai.amp.media.VideoPlayerContainer;

/**
 * A user interface that controls the player of a {@link VideoPlayerContainer}
 */
public interface UserInterfacePlugin {
    void setVideoPlayerContainer(VideoPlayerContainer videoPlayerContainer);

    OTTDeviceEventsListener getCastEventsListener();

    void setChromecastButton(View castButton);

    void onCastAppInit();

    void setControlsVisibility(int visibility);

    void setPlayButtonClickListener(View.OnClickListener listener);

    View getView();
}
