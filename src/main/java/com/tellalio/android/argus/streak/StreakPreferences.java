package com.tellalio.android.argus.streak;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.AppContextProvider;

/**
 * Stored streak state: the streak length in days, the time of the user's latest activity (app
 * open), whether the daily reminder is on, and when it was last shown.
 */
public class StreakPreferences {

    private static final String PREFERENCES_NAME = "StreakPreferences";
    private static final String KEY_CURRENT_STREAK = "currentStreak";
    private static final String KEY_LATEST_ACTIVITY = "latestActivity";
    private static final String KEY_REMINDER_ENABLED = "reminderEnabled";
    private static final String KEY_LAST_TIME_REMINDER_SHOWN = "lastTimeReminderShown";

    private SharedPreferences getPreferences() {
        return AppContextProvider.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The streak in days; 1 before any streak has been counted. */
    public int getCurrentStreak() {
        return getPreferences().getInt(KEY_CURRENT_STREAK, 1);
    }

    public void setCurrentStreak(int currentStreak) {
        getPreferences().edit().putInt(KEY_CURRENT_STREAK, currentStreak).apply();
    }

    /** When the user was last active, in milliseconds; 0 if never. */
    public long getLatestActivity() {
        return getPreferences().getLong(KEY_LATEST_ACTIVITY, 0L);
    }

    public void setLastActivity(long timestamp) {
        getPreferences().edit().putLong(KEY_LATEST_ACTIVITY, timestamp).apply();
    }

    /** The daily reminder is on unless the user turned it off. */
    public boolean isReminderEnabled() {
        return getPreferences().getBoolean(KEY_REMINDER_ENABLED, true);
    }

    public void setReminderEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(KEY_REMINDER_ENABLED, enabled).apply();
    }

    /** When the reminder was last shown, in milliseconds; 0 if never. */
    public long getLastTimeReminderShown() {
        return getPreferences().getLong(KEY_LAST_TIME_REMINDER_SHOWN, 0L);
    }

    public void setLastTimeReminderShown(long timestamp) {
        getPreferences().edit().putLong(KEY_LAST_TIME_REMINDER_SHOWN, timestamp).apply();
    }
}
