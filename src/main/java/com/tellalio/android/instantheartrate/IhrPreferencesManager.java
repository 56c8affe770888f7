package com.tellalio.android.instantheartrate;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.AppContextProvider;

/**
 * Provides access to settings, preferences
 */
public class IhrPreferencesManager {
    /**
     * All flags here live in the private file "IHR_Preferences". File names are case-sensitive, so
     * this is a different file from the "IHR_preferences" one used by InstantHeartRateParameters.
     */
    public static final String PREF = "IHR_Preferences";
    public static final String PREF_ONBOARDING = "mOnBoarding";
    private static String ONLAUNCH = "ON_LAUNCH";
    private static final String PREF_REFERRAL_WELCOME = "pref_referral_welcome";

    /**
     * Checks that onboarding flow is completed to go straight to IHR or show onboarding
     * @return true if onboarding flow is completed and not to be shown again
     */
    public static boolean isOnboardingCompleted() {
        // A missing key reads as false, so a fresh install reports onboarding as not completed.
        return getPrefs().getBoolean(PREF_ONBOARDING, false);
    }

    /**
     * The application context is fetched on every call, so these static helpers can be used from
     * any component without holding one.
     */
    private static SharedPreferences getPrefs() {
        return AppContextProvider.getContext()
                .getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * Stores in shared preferences whether the onboarding flow has been completed
     * and is not to be shown again.
     */
    public static void setOnboardingCompleted(boolean _enable) {
        // apply() updates the in-memory value at once and writes to disk in the background, so an
        // immediate read sees the new value.
        getPrefs().edit()
                .putBoolean(PREF_ONBOARDING, _enable)
                .apply();
    }

    public static boolean isFirstLaunch() {
        // Defaults to false, so this stays false until setFirstLaunch(true) has been stored.
        return getPrefs().getBoolean(ONLAUNCH, false);
    }

    public static void setFirstLaunch(boolean _enable) {
        getPrefs().edit()
                .putBoolean(ONLAUNCH, _enable)
                .apply();
    }

    public static void setReferralWelcomeVisited(boolean _enable) {
        getPrefs().edit()
                .putBoolean(PREF_REFERRAL_WELCOME, _enable)
                .apply();
    }

    public static boolean isReferralWelcomeVisited() {
        return getPrefs().getBoolean(PREF_REFERRAL_WELCOME, false);
    }

    private static final String PREF_GOOGLE_FIT_INTEGRATION_ENABLED = "gfit_integration";

    /**
     * Sets whether user opted-in to sync data with Google Fit
     * @param enable true if user opted in, false otherwise
     */
    public static void setGoogleFitIntegrationEnabled(boolean enable) {
        getPrefs().edit().putBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, enable).apply();
    }

    /**
     * Gets whether Google Fit opt-in happened
     * @return true if user opted in, false otherwise
     */
    public static boolean isGoogleFitIntegrationEnabled() {
        return getPrefs().getBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, false);
    }


}
