package com.tellalio.android.argus;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the choices a user makes on the first launch, before signing up: whether sign-up was
 * put off ("remind me later") and when.
 */
public class FirstTimeLaunchController {

    private static final String PREFERENCES_NAME = "FirstTimeLaunch";
    private static final String KEY_REMIND_ME_LATER = "remindMeLater";
    private static final String KEY_REMIND_ME_LATER_TIMESTAMP = "remindMeLaterTimestamp";

    private final SharedPreferences preferences;

    public FirstTimeLaunchController(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The user skipped sign-up for now; the time is kept so the offer can be shown again later.
     */
    public void remindMeLater() {
        preferences.edit()
                .putBoolean(KEY_REMIND_ME_LATER, true)
                .putLong(KEY_REMIND_ME_LATER_TIMESTAMP, System.currentTimeMillis())
                .apply();
    }

    /**
     * True once the user has put off signing up.
     */
    public boolean isRemindMeLaterChosen() {
        return preferences.getBoolean(KEY_REMIND_ME_LATER, false);
    }

    /**
     * When sign-up was last put off, in milliseconds; 0 if never.
     */
    public long getRemindMeLaterTimestamp() {
        return preferences.getLong(KEY_REMIND_ME_LATER_TIMESTAMP, 0L);
    }
}
