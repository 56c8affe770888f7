package com.tellalio.android.argus.settings;

/**
 * The user's step counting choices (counting on or off, the ongoing steps notification), kept in
 * the settings' shared preferences.
 */
public final class StepSettingsHelper {

    private StepSettingsHelper() {
    }

    /**
     * True unless the user has turned step counting off.
     */
    public static boolean isStepCountingEnabled() {
        return SharedPreferencesHelper.isStepCountingEnabled();
    }

    public static void setStepCountingEnabled(boolean enabled) {
        SharedPreferencesHelper.setStepCountingEnabled(enabled);
    }

    /**
     * True unless the user has hidden the steps notification.
     */
    public static boolean isStepCountingNotificationEnabled() {
        return SharedPreferencesHelper.isStepCountingNotificationEnabled();
    }

    public static void setStepCountingNotificationEnabled(boolean enabled) {
        SharedPreferencesHelper.setStepCountingNotificationEnabled(enabled);
    }
}
