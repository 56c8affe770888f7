package com.tellalio.android.argus.main_menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;

/**
 * Decides on ads and time span locking from the build's isFree flag and the user's premium status.
 * Both are read again on every call.
 */
public class PaidFeaturesPolicyProvider {
    private final Resources resources;
    private static final String LOG_TAG = PaidFeaturesPolicyProvider.class.getSimpleName();


    public static PaidFeaturesPolicyProvider from(Context context) {
        return new PaidFeaturesPolicyProvider(context);
    }


    /**
     * Should we show ads in the context of the user and application version?
     *
     * @return whether to show ads
     */
    public boolean shouldShowAds() {
        boolean isFreeVersion = isFreeVersion();

        boolean isPremiumUser = PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus());

        // Ads only for free builds with non-premium users; the manufacturer check below can still
        // turn them off.
        boolean shouldShowAds = isFreeVersion && !isPremiumUser;

        // ads are never shown on ZTE devices
        String zte = "zte";
        if (Build.MANUFACTURER.equalsIgnoreCase(zte)) {
            shouldShowAds = false;
        }

        String message = String.format("Deciding to %s ads. Is the app free? %s. Is user of premium status? %s", shouldShowAds ? "show" : "hide", isFreeVersion, isPremiumUser);
        Log.d(LOG_TAG, message);
        return shouldShowAds;
    }

    public boolean shouldUnlockTimeSpans() {
        boolean isFreeVersion = isFreeVersion();

        boolean isPremiumUser = PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus());
        // Locked only for free builds with non-premium users. Unlike ads, the manufacturer is not
        // considered.
        boolean result = (isFreeVersion && !isPremiumUser) ? false : true;

        String message = String.format("Deciding to %s time spans. Is the app free? %s. Is user of premium status? %s", (result == true) ? "unlock" : "lock", isFreeVersion, isPremiumUser);
        Log.d(LOG_TAG, message);
        return result;
    }

    /**
     * Protected, so callers go through from(). The context must not be null.
     */
    protected PaidFeaturesPolicyProvider(Context context) {
        Asserts.assertNotNull("context can't be null", context);
        resources = context.getResources();
    }

    /**
     * Is this the free version of the app?
     *
     * @return whether this build is the free version
     */
    public boolean isFreeVersion() {
        boolean result = resources.getBoolean(R.bool.isFree);
        return result;
    }

    /**
     * Is this the paid version of the app?
     *
     * @return whether this build is the paid version
     */
    public boolean isPaidVersion() {
        return isFreeVersion() == false;
    }
}
