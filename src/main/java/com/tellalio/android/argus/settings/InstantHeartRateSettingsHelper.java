package com.tellalio.android.argus.settings;

import android.content.Context;

import com.tellalio.android.argus.api.model.UserProfile;

/**
 * The heart rate values of a profile that the heart rate zones are computed from: the resting
 * heart rate and the maximum heart rate (220 minus the age while "based on age" is on).
 */
public class InstantHeartRateSettingsHelper {

    private static final int MAX_HR_AGE_FORMULA_BASE = 220;

    private final UserProfile userProfile;
    private final Context context;

    public InstantHeartRateSettingsHelper(UserProfile userProfile, Context context) {
        this.userProfile = userProfile;
        this.context = context;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /** Beats per minute; 0 when unknown. */
    public double getRestingHR() {
        return userProfile == null ? 0 : userProfile.getRestingHR(0.0);
    }

    /** Beats per minute; 0 when unknown. */
    public double getMaxHR() {
        if (userProfile == null) {
            return 0;
        }
        if (userProfile.isBasedOnAgeEnabled(true)) {
            Integer age = userProfile.getAge();
            if (age != null && age > 0) {
                return MAX_HR_AGE_FORMULA_BASE - age;
            }
        }
        return userProfile.getMaximumHR(0.0);
    }
}
