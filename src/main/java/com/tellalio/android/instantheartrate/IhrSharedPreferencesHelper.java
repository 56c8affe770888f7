package com.tellalio.android.instantheartrate;

import android.content.Context;

/** Heart-rate switches kept in the heart-rate preferences ({@link IhrPreferencesManager#PREF}). */
public final class IhrSharedPreferencesHelper {
    private static final String PREF_DISPLAY_TAG_MENU = "display_tag_menu";

    private IhrSharedPreferencesHelper() {}

    /** Whether the tag picker opens by itself after a measurement; on unless turned off. */
    public static boolean isDisplayTagMenuVisible(Context context) {
        return context.getSharedPreferences(IhrPreferencesManager.PREF, Context.MODE_PRIVATE)
                .getBoolean(PREF_DISPLAY_TAG_MENU, true);
    }
}
