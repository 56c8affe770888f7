package com.tellalio.android.argus.rate;

import com.tellalio.android.argus.utils.Log;

/**
 * Checks following criteria for drawing the Rate Us dialog:
 * <p>
 * 1. Whether the user rated the application previously.<br>
 * 2. Whether the user already saw this dialog with current version value.<br>
 * 4. It is time to show the dialog.<br>
 * <p>
 */
public class TellalioDialogShowCriteria implements DialogShowCriteria {

    private static final String LOG_TAG = TellalioDialogShowCriteria.class.getSimpleName();

    /**
     * Not final, so other code can change the significant-event threshold at runtime.
     */
    public static int EVENTS_COUNT_TO_SHOW_RATE_US = 2;

    public static final int EVENTS_COUNT_TO_SHOW_RATE_US_ARGUS = 10;

    /**
     * Three days in milliseconds, the unit of the version update timestamp: 3 * 24 * 60 * 60 * 1000 =
     * 259,200,000.
     */
    private static final long TIME_TO_SHOW_RATE_US = 3 * 24 * 60 * 60 * 1000L;

    private final RateUsSharedPreferences rateUsSharedPreferences;


    public TellalioDialogShowCriteria(RateUsSharedPreferences rateUsSharedPreferences) {
        this.rateUsSharedPreferences = rateUsSharedPreferences;
    }

    @Override
    public boolean shouldShowRateDialog() {
        //Flag indicating that the application was updated from a known version
        Boolean appUpdated = checkAppUpdated();

        if (rateUsSharedPreferences.wasRateButtonPressed()) {
            Log.d(LOG_TAG, "User already rated this application: \"rate us\" screen shouldn't be shown");
            return false;
        }
        if (rateUsSharedPreferences.wasRateUsDialogVisible()) {
            Log.d(LOG_TAG, "Rate us dialog was visible for this application version: \"rate us\" screen shouldn't be shown");
            return false;
        }
        // The legacy-upgrade flag is used once: it is cleared and shows the dialog a single time.
        if (rateUsSharedPreferences.wasUpgradedFromLegacy()) {
            rateUsSharedPreferences.setUpgradedFromLegacy(false);
            return true;
        }
        if (appUpdated) {
            return true;
        }
        // Both must hold: enough time since the version update and enough significant events.
        return isPastQuarantinePeriod() && shouldShowDueToEventsCount();
    }

    /**
     * Reports true only for an update from a known version. MIN_VALUE marks no previous version,
     * so a first install does not count. Every detected update resets the stored version data.
     */
    public boolean checkAppUpdated() {
        Boolean appUpdated = false;
        if(rateUsSharedPreferences.wasApplicationUpdated()) {
            if(rateUsSharedPreferences.getLastVersion() != Integer.MIN_VALUE) {
                appUpdated = true;
            }
            rateUsSharedPreferences.resetVersionData();
            Log.d(LOG_TAG, "Application update occurs: version data reset");
        }
        return appUpdated;
    }

    /**
     * Checks following criteria for drawing the Rate Us dialog customized for Argus:
     *
     *  1. Whether the user rated the application previously.<br>
     *  2. Whether the user already saw this dialog with current version value.<br>
     *  3. Whether the version value was updated.<br>
     *  4. It is time to show the dialog.<br>
     *  5. Whether current application opens count greater or equal to EVENTS_COUNT_TO_SHOW_RATE_US_ARGUS.<br>
     *
     * Note: No authentication screen is verified for Argus
     * */
    @Override
    public boolean shouldShowRateUsDialogForArgus() {
        // Same update detection as checkAppUpdated, repeated here.
        Boolean appUpdated = false;
        if(rateUsSharedPreferences.wasApplicationUpdated()) {
            if(rateUsSharedPreferences.getLastVersion() != Integer.MIN_VALUE) {
                appUpdated = true;
            }
            rateUsSharedPreferences.resetVersionData();
            Log.d(LOG_TAG, "Application update occurs: version data reset");
        }

        if (rateUsSharedPreferences.wasRateButtonPressed()) {
            Log.d(LOG_TAG, "User already rated this application: \"rate us\" screen shouldn't be shown");
            return false;
        }
        if (rateUsSharedPreferences.wasRateUsDialogVisible()) {
            Log.d(LOG_TAG, "Rate us dialog was visible for this application version: \"rate us\" screen shouldn't be shown");
            return false;
        }
        if (appUpdated) {
            return true;
        }
        // For Argus the count is app opens, with a threshold of 10 instead of significant events.
        return isPastQuarantinePeriod() && shouldShowDueToApplicationOpenCount();
    }


    /**
     * Checks whether current application open event count greater or equal
     * EVENTS_COUNT_TO_SHOW_RATE_US_ARGUS
     * @return True if current app open event count >= EVENTS_COUNT_TO_SHOW_RATE_US_ARGUS.
     */
    public boolean shouldShowDueToApplicationOpenCount() {
        boolean result = rateUsSharedPreferences.getApplicationOpenEvent() >= EVENTS_COUNT_TO_SHOW_RATE_US_ARGUS;
        Log.d(LOG_TAG, "shouldShowDueToApplicationOpenCount: " + result);
        return result;
    }

    private boolean isPastQuarantinePeriod() {
        boolean result = System.currentTimeMillis() - rateUsSharedPreferences.getTimestampOfVersionUpdate() >= TIME_TO_SHOW_RATE_US;
        Log.d(LOG_TAG, "isPastQuarantinePeriod: " + result);
        return result;
    }

    public boolean shouldShowDueToEventsCount() {
        boolean result = rateUsSharedPreferences.getSignificantEventSize() >= EVENTS_COUNT_TO_SHOW_RATE_US;
        Log.d(LOG_TAG, "shouldShowDueToEventsCount: " + result);
        return result;
    }
}
