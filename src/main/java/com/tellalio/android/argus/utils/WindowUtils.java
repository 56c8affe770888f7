/*
 * Adds and removes one combined set of window flags that show the window over the lock screen,
 * dismiss the keyguard and turn the screen on; a null window is ignored.
 */
package com.tellalio.android.argus.utils;

import android.view.Window;
import android.view.WindowManager;

/** Lets a screen show over the lock screen (e.g. a running workout) and back. */
public final class WindowUtils {

    @SuppressWarnings("deprecation")
    private static final int KEYGUARD_FLAGS = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

    private WindowUtils() {
    }

    public static void addKeyguardFlags(Window window) {
        if (window != null) {
            window.addFlags(KEYGUARD_FLAGS);
        }
    }

    /**
     * Removes all three flags together, including any of them that other code set on this window.
     */
    public static void clearKeyguardFlags(Window window) {
        if (window != null) {
            window.clearFlags(KEYGUARD_FLAGS);
        }
    }
}
