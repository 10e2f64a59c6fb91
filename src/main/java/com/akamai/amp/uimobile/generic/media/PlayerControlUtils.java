package com.akamai.amp.uimobile.generic.media;

import android.widget.ImageButton;

/**
 * Helper class for managing individual options used by the player overlay
 */
public class PlayerControlUtils {
    /**
     * Changes the specified ImageButton icon
     *
     * @param targetButton target ImageButton to be changed
     * @param resourceId   icon resource id to load on the image
     */
    public static void changeButtonIcon(ImageButton targetButton, int resourceId) {
        // A null button is ignored.
        if (targetButton == null) {
            return;
        }

        targetButton.setImageResource(resourceId);
    }

    /**
     * Returns the text representation of a given value in seconds
     *
     * @param inputSeconds current input value in seconds
     * @return a text respresentation of the time. Ex: 01:05:22
     */
    public static String getStringFromSeconds(int inputSeconds) {
        String textValue;

        // Hours appear only from 3600 seconds: 3599 gives "59:59" and 3725 gives "01:02:05".
        // Negative input truncates toward zero, so -65 gives "-1:-5".
        int minutes = inputSeconds / 60;

        if (minutes > 59) {
            int hours = inputSeconds / 3600;
            minutes = minutes % 60;
            inputSeconds = inputSeconds % 60;

            textValue = String.format("%02d:%02d:%02d", hours, minutes, inputSeconds);
        } else {
            inputSeconds = inputSeconds % 60;
            textValue = String.format("%02d:%02d", minutes, inputSeconds);
        }

        return textValue;
    }
}
