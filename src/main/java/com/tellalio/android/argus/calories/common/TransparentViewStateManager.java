package com.tellalio.android.argus.calories.common;

/**
 * An activity that can dim its content with a transparent overlay (while a popup is open).
 */
public interface TransparentViewStateManager {
    /** @param visibility a View visibility constant such as View.VISIBLE or View.GONE */
    void showTransparentView(int visibility);
}
