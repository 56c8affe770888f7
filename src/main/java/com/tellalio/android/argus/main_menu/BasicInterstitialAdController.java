package com.tellalio.android.argus.main_menu;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Common part of the interstitial ad controllers: the context, the destroyed state and the time an
 * interstitial was last shown. Each controller keeps that time in its own preferences under
 * "InterstitialLastShown"; this class also follows those values so that any screen (the rate-us
 * dialog) can ask when the app last showed any interstitial.
 */
public class BasicInterstitialAdController {

    protected static final String KEY_INTERSTITIAL_LAST_SHOWN = "InterstitialLastShown";

    private static volatile long sLastShownOfAnyController;

    /** Preferences whose changes are followed; weak so they do not outlive their owners. */
    private static final Set<SharedPreferences> sFollowedPreferences =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private static final SharedPreferences.OnSharedPreferenceChangeListener LAST_SHOWN_LISTENER =
            (preferences, key) -> {
                if (KEY_INTERSTITIAL_LAST_SHOWN.equals(key)) {
                    noteLastShown(preferences.getLong(KEY_INTERSTITIAL_LAST_SHOWN, 0L));
                }
            };

    protected Context mContext;

    protected boolean isDestroyed;

    public BasicInterstitialAdController(Context context) {
        mContext = context;
    }

    /**
     * When a controller keeping its state in these preferences last showed an interstitial, in
     * milliseconds (0 if never).
     */
    protected static long getInterstitialLastShown(SharedPreferences preferences) {
        if (sFollowedPreferences.add(preferences)) {
            preferences.registerOnSharedPreferenceChangeListener(LAST_SHOWN_LISTENER);
        }
        long lastShown = preferences.getLong(KEY_INTERSTITIAL_LAST_SHOWN, 0L);
        noteLastShown(lastShown);
        return lastShown;
    }

    /**
     * When any interstitial was last shown in this run of the app, in milliseconds (0 if none).
     */
    public long getLastIntestitialAdShownTimestamp() {
        return sLastShownOfAnyController;
    }

    public void onDestroy() {
        isDestroyed = true;
        mContext = null;
    }

    private static synchronized void noteLastShown(long timestamp) {
        if (timestamp > sLastShownOfAnyController) {
            sLastShownOfAnyController = timestamp;
        }
    }
}
