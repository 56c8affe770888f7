/*
 * Stores one boolean, whether calorie setup is done, in a private SharedPreferences file that is
 * looked up from the app context on every call rather than kept in a field. A read before any
 * write returns false.
 */
package com.tellalio.android.argus.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.AppContextProvider;

/** {@link CMPreferences} in the "CM_Preferences" file, read from the app context on each access. */
public class CMPreferencesImpl implements CMPreferences {

    private static final String PREF = "CM_Preferences";
    private static final String KEY_CALORIES_SETUP_COMPLETED = "calories_setup_completed";

    private SharedPreferences prefs() {
        return AppContextProvider.getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isCaloriesSetupCompleted() {
        return prefs().getBoolean(KEY_CALORIES_SETUP_COMPLETED, false);
    }

    @Override
    public void setCaloriesSetupCompleted(boolean completed) {
        // apply() changes the in-memory value at once and writes to disk in the background, so an
        // isCaloriesSetupCompleted() call right after already sees the new value.
        prefs().edit().putBoolean(KEY_CALORIES_SETUP_COMPLETED, completed).apply();
    }
}
