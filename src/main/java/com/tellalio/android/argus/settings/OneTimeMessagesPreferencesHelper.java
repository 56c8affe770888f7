package com.tellalio.android.argus.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which one-time messages (hints, prompts shown once) the user has already seen, so each
 * is shown only once per signed-in user; {@link #reset()} forgets them all on sign-out.
 */
public class OneTimeMessagesPreferencesHelper {

    private static final String PREFERENCES_NAME = "OneTimeMessages";

    private final SharedPreferences preferences;

    public OneTimeMessagesPreferencesHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean wasShown(String messageKey) {
        return preferences.getBoolean(messageKey, false);
    }

    public void setShown(String messageKey) {
        preferences.edit().putBoolean(messageKey, true).apply();
    }

    /** Forgets every message shown, so all can be shown again. */
    public void reset() {
        preferences.edit().clear().apply();
    }
}
