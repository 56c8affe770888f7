package com.tellalio.android.argus.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tellalio.android.argus.utils.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * What the rate-us rules count and remember: whether the user rated, whether the dialog was shown
 * for the running version, when that version was first seen, the significant events, app opens and
 * uploaded food photos since then.
 */
public class RateUsSharedPreferences {
    private static final String LOG_TAG = RateUsSharedPreferences.class.getSimpleName();

    static final String PREFERENCES_NAME = "RateUsSharedPreferences";
    private static final String KEY_RATE_BUTTON_PRESSED = "RateButtonPressed";
    private static final String KEY_DIALOG_VISIBLE_VERSION = "RateUsDialogVisibleVersion";
    private static final String KEY_LAST_VERSION = "LastVersion";
    private static final String KEY_VERSION_UPDATE_TIMESTAMP = "VersionUpdateTimestamp";
    private static final String KEY_SIGNIFICANT_EVENTS = "SignificantEvents";
    private static final String KEY_APPLICATION_OPEN_EVENTS = "ApplicationOpenEvents";
    private static final String KEY_FOOD_PHOTO_UPLOADED_EVENTS = "FoodPhotoUploadedEvents";
    private static final String KEY_UPGRADED_FROM_LEGACY = "UpgradedFromLegacy";
    private static final String KEY_FTUE_FOOD_DETAILS_SEEN = "FtueForFoodDetailsSeen";

    private final SharedPreferences preferences;
    private final int currentVersion;

    public RateUsSharedPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        currentVersion = readVersionCode(context);
        if (!preferences.contains(KEY_VERSION_UPDATE_TIMESTAMP)) {
            // First use: the running version counts from now, and no earlier version is known.
            preferences.edit()
                    .putLong(KEY_VERSION_UPDATE_TIMESTAMP, System.currentTimeMillis())
                    .putInt(KEY_LAST_VERSION, Integer.MIN_VALUE)
                    .apply();
        }
    }

    private static int readVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.e(LOG_TAG, "Could not read the version code", e);
            return 0;
        }
    }

    public boolean wasRateButtonPressed() {
        return preferences.getBoolean(KEY_RATE_BUTTON_PRESSED, false);
    }

    public void userClickedOnRateButton() {
        preferences.edit().putBoolean(KEY_RATE_BUTTON_PRESSED, true).apply();
    }

    /** Whether the dialog was already shown for the running version. */
    public boolean wasRateUsDialogVisible() {
        return preferences.getInt(KEY_DIALOG_VISIBLE_VERSION, Integer.MIN_VALUE) == currentVersion;
    }

    public void rateDialogShowed() {
        preferences.edit().putInt(KEY_DIALOG_VISIBLE_VERSION, currentVersion).apply();
    }

    /**
     * The version seen before the running one; {@link Integer#MIN_VALUE} when none is known (a
     * first install).
     */
    public int getLastVersion() {
        return preferences.getInt(KEY_LAST_VERSION, Integer.MIN_VALUE);
    }

    /**
     * Whether the app runs another version than the one stored by the last reset; also true on the
     * first run, where the stored version is {@link Integer#MIN_VALUE}.
     */
    public boolean wasApplicationUpdated() {
        return getLastVersion() != currentVersion;
    }

    /**
     * The running version becomes the known one: the time counts from now and the event counters
     * start again.
     */
    public void resetVersionData() {
        preferences.edit()
                .putInt(KEY_LAST_VERSION, currentVersion)
                .putLong(KEY_VERSION_UPDATE_TIMESTAMP, System.currentTimeMillis())
                .remove(KEY_SIGNIFICANT_EVENTS)
                .remove(KEY_APPLICATION_OPEN_EVENTS)
                .remove(KEY_FOOD_PHOTO_UPLOADED_EVENTS)
                .apply();
    }

    public long getTimestampOfVersionUpdate() {
        return preferences.getLong(KEY_VERSION_UPDATE_TIMESTAMP, System.currentTimeMillis());
    }

    /** Counts an event once per id, e.g. a check-in id. */
    public void reportSignificantEvent(String eventId) {
        Set<String> events = new HashSet<>(preferences.getStringSet(KEY_SIGNIFICANT_EVENTS, new HashSet<>()));
        events.add(String.valueOf(eventId));
        preferences.edit().putStringSet(KEY_SIGNIFICANT_EVENTS, events).apply();
    }

    public int getSignificantEventSize() {
        return preferences.getStringSet(KEY_SIGNIFICANT_EVENTS, new HashSet<>()).size();
    }

    public void reportApplicationOpenEvent() {
        preferences.edit().putInt(KEY_APPLICATION_OPEN_EVENTS, getApplicationOpenEvent() + 1).apply();
    }

    public int getApplicationOpenEvent() {
        return preferences.getInt(KEY_APPLICATION_OPEN_EVENTS, 0);
    }

    public void reportFoodPhotoUploadedEvent() {
        preferences.edit().putLong(KEY_FOOD_PHOTO_UPLOADED_EVENTS, getFoodPhotoUploadedEventCount() + 1).apply();
    }

    public long getFoodPhotoUploadedEventCount() {
        return preferences.getLong(KEY_FOOD_PHOTO_UPLOADED_EVENTS, 0L);
    }

    public boolean wasUpgradedFromLegacy() {
        return preferences.getBoolean(KEY_UPGRADED_FROM_LEGACY, false);
    }

    public void setUpgradedFromLegacy(boolean upgraded) {
        preferences.edit().putBoolean(KEY_UPGRADED_FROM_LEGACY, upgraded).apply();
    }

    public boolean wasFtueForFoodDetailsSeen() {
        return preferences.getBoolean(KEY_FTUE_FOOD_DETAILS_SEEN, false);
    }

    public void setFtueForFoodDetailsSeen(boolean seen) {
        preferences.edit().putBoolean(KEY_FTUE_FOOD_DETAILS_SEEN, seen).apply();
    }
}
