package com.tellalio.android.argus.utils;

/** Intent extras shared between screens. */
public final class IntentConstants {

    /** The tab (page index) the main screen opens on. */
    public static final String VIEW_PAGER_CURRENT_ITEM = "view_pager_current_item";

    private IntentConstants() {
    }
}
