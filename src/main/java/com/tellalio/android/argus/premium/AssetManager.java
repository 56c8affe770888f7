package com.tellalio.android.argus.premium;

import android.content.Context;
import android.os.Bundle;

import com.tellalio.android.argus.utils.Log;
import com.facebook.appevents.AppEventsLogger;

/**
 * Logs the premium asset events: which screen showed an ad or a premium offer.
 */
public final class AssetManager {
    private static final String LOG_TAG = AssetManager.class.getSimpleName();

    static final String EVENT_NAME = "AA_premium-asset-event";
    static final String KEY_IS_AD = "Is Ad";
    static final String KEY_SELECTION_SCREEN = "Selection Screen";
    static final String KEY_SCREEN = "Screen";

    private AssetManager() {
    }

    /**
     * Logs one event with the given values; empty values are left out. A null context logs
     * nothing.
     */
    public static void logEvent(Context context, String isAd, String selectionScreen, String screen) {
        if (context == null) {
            return;
        }
        Bundle params = new Bundle();
        putIfNotEmpty(params, KEY_IS_AD, isAd);
        putIfNotEmpty(params, KEY_SELECTION_SCREEN, selectionScreen);
        putIfNotEmpty(params, KEY_SCREEN, screen);
        Log.d(LOG_TAG, "Logging " + EVENT_NAME + " " + params);
        try {
            AppEventsLogger.newLogger(context).logEvent(EVENT_NAME, params);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not log premium asset event", t);
        }
    }

    private static void putIfNotEmpty(Bundle bundle, String key, String value) {
        if (value != null && value.length() > 0) {
            bundle.putString(key, value);
        }
    }
}
