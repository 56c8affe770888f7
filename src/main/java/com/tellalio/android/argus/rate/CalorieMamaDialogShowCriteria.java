/*
 * Decides whether Calorie Mama shows its rate-us dialog. The dialog is never shown once the rate
 * button was pressed or the dialog was already seen; otherwise it appears once at least
 * MIN_PHOTOS_TAKEN food photo uploads are counted.
 */
package com.tellalio.android.argus.rate;

import com.tellalio.android.argus.utils.Log;

public class CalorieMamaDialogShowCriteria implements DialogShowCriteria {
    private static final String LOG_TAG = "CMDialogCriteria";

    /**
     * A count of 2 keeps the dialog hidden; 3 or more shows it.
     */
    private static final long MIN_PHOTOS_TAKEN = 3;

    private final TellalioDialogShowCriteria tellalioCriteria;
    private final RateUsSharedPreferences prefs;

    public CalorieMamaDialogShowCriteria(RateUsSharedPreferences prefs) {
        // Used only for its app-update check; its own show rule is never consulted here.
        tellalioCriteria = new TellalioDialogShowCriteria(prefs);
        this.prefs = prefs;
    }

    @Override
    public boolean shouldShowRateDialog() {
        // An app update only resets version data here; unlike the Tellalio rule, it never forces the
        // dialog.
        if (tellalioCriteria.checkAppUpdated()) {
            prefs.resetVersionData();
        }

        if (prefs.wasRateButtonPressed()) {
            Log.d(LOG_TAG, "User already rated this application: \"rate us\" screen shouldn't be shown");
            return false;
        }
        if (prefs.wasRateUsDialogVisible()) {
            Log.d(LOG_TAG, "Rate us dialog was visible for this application version: \"rate us\" screen shouldn't be shown");
            return false;
        }

        long photos = prefs.getFoodPhotoUploadedEventCount();
        Log.d(LOG_TAG, "Event count is: " + photos);
        return photos >= MIN_PHOTOS_TAKEN;
    }

    /**
     * Always false, so these criteria never show the Argus variant.
     */
    @Override
    public boolean shouldShowRateUsDialogForArgus() {
        return false;
    }
}
