package com.tellalio.android.argus.utils.picasso;

import com.tellalio.android.argus.utils.Log;

/** Logs the image addresses Picasso is asked for, with the place that asked. */
public final class PicassoUrlDebugger {

    private static final String LOG_TAG = "PicassoUrlDebugger";

    private PicassoUrlDebugger() {
    }

    public static void logUrl(String url, String caller) {
        if (Log.isLevelLoggable(Log.DEBUG)) {
            Log.d(LOG_TAG, caller + " loads " + url);
        }
    }
}
