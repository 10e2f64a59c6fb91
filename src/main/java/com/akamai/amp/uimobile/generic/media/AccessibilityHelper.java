package com.akamai.amp.uimobile.generic.media;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Helper class for managing Accessibility events and settings. Allow a user to consciously disable the Accessibility flow,
 * so that some OSs will not override the default player, disabling the gesture events
 */
public class AccessibilityHelper {
    /**
     * Process-wide switch shared by every caller. While false, announce() sends nothing and
     * isTalkBackEnabled() reports false whatever the system setting is.
     */
    private static boolean isEnabled = true;

    /**
     * Allow the automated and manual Android Accessibility OS check. If not called, this is consider the default behavior
     */
    public static void enable() {
        isEnabled = true;
    }

    /**
     * Disables any logic involved with Talkback Accessibility events
     */
    public static void disable() {
        isEnabled = false;
    }

    /**
     * Announce a message through Android talkback, note that this message will not show on the screen.
     * <p> This event was made for blind and visually impaired user, so that controls will be read properly.</p>
     *
     * @param message        the message to be announced
     * @param context        the context necessary to run this (to be obtained from findViewById)
     * @param containingView the view that fired off this event
     */
    public static void announce(String message, Context context, Class containingView) {
        if (!isEnabled) {
            return;
        }

        // The calls below use the caller's package name, so the context must be a real one and not
        // null.
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        //should handle devices not supporting talkback here
        if (accessibilityManager == null) {
            return;
        }

        //should handle any automated or manual blocking of accessibility
        boolean enabled = accessibilityManager.isEnabled();
        if (!enabled) {
            return;
        }

        // The event is taken from the platform pool. Its text is spoken by the screen reader but
        // never shown on screen.
        AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain();
        accessibilityEvent.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        accessibilityEvent.setClassName(containingView.getName());
        accessibilityEvent.setPackageName(context.getPackageName());
        accessibilityEvent.getText().add(message);
        accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
    }

    /**
     * Check to see if Talkback is currently enabled, this will mainly be used to decide UI representation logic.
     * <p> Especially if gestures related
     *
     * @param context the context necessary to run this (to be obtained from findViewById)
     * @return true if touch exploration is currently enabled
     */
    public static boolean isTalkBackEnabled(final Context context) {

        // Stays false when the switch is off or no manager exists, so both cases read as touch
        // exploration being off.
        boolean isTalkBackEnabled = false;

        if (!isEnabled) {
            return isTalkBackEnabled;
        }

        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        //should handle devices not supporting talkback here
        if (accessibilityManager == null) {
            return isTalkBackEnabled;
        }

        // Touch exploration is checked here, not isEnabled() as in announce(), so other
        // accessibility services being on does not count.
        isTalkBackEnabled = accessibilityManager.isTouchExplorationEnabled();

        return isTalkBackEnabled;
    }
}
