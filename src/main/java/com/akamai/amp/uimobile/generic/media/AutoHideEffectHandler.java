/*
 * Delays hiding the player control bar. startAutoHideCountDown cancels any pending hide and posts
 * a new one after the overlay state's auto-hide duration. When that task fires, it hides the bar
 * through the overlay only if auto-hide is still enabled.
 */
package com.akamai.amp.uimobile.generic.media;

import android.os.Handler;

public class AutoHideEffectHandler {
    private PlayerControlsOverlay playerControlsOverlay;
    private Runnable autoHideRunnable;
    private Handler autoHideHandler;

    public AutoHideEffectHandler(PlayerControlsOverlay playerControlsOverlay) {
        this.playerControlsOverlay = playerControlsOverlay;

        this.autoHideRunnable = new Runnable() {
            @Override
            public void run() {
                runAutoHide();
            }
        };
        // The handler binds to the looper of the thread that creates this object, so the hide runs
        // on that thread.
        autoHideHandler = new Handler();
    }

    private void runAutoHide() {
        // Checked again because auto-hide may be turned off after the task was posted.
        if (playerControlsOverlay.getCurrentOverlayState().isAutoHideEnabled()) {
            playerControlsOverlay.manageControlBarVisibility(false);
        }
    }

    public void startAutoHideCountDown() {
        if (playerControlsOverlay.getCurrentOverlayState().isAutoHideEnabled()) {
            // Cancelling first makes repeated calls restart the countdown instead of stacking
            // hides.
            cancelAutoHide();
            int autoHideDuration = playerControlsOverlay.getCurrentOverlayState().getAutoHideDuration();
            autoHideHandler.postDelayed(autoHideRunnable, autoHideDuration);
        }
    }

    public void cancelAutoHide() {
        autoHideHandler.removeCallbacks(autoHideRunnable);
    }
}
