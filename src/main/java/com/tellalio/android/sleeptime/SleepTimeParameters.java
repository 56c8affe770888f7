/*
 * Keeps the sleep screens' first-launch flag in a preferences store opened by name. The key
 * overrides its default value to true, and both methods go through the same helper with that key.
 */
package com.tellalio.android.sleeptime;

import android.content.Context;

import com.tellalio.android.argus.utils.PreferencesHelper;

/** The sleep-time screens' stored flags. */
public class SleepTimeParameters {

    /** True on a fresh install, until the setup marks it false. */
    public static final PreferencesHelper.BooleanPreferenceKey FIRST_LAUNCH_ST =
            new PreferencesHelper.BooleanPreferenceKey("mSetFirstLaunch") {
                @Override
                public Boolean getDefaultValue() {
                    return true;
                }
            };

    private final PreferencesHelper helper;

    public SleepTimeParameters(Context context) {
        helper = PreferencesHelper.of(context, "ST_preferences");
    }

    public boolean isFirstLaunch() {
        return helper.getPreference(FIRST_LAUNCH_ST);
    }

    public void setIsFirstLaunch(boolean firstLaunch) {
        helper.setPreference(FIRST_LAUNCH_ST, firstLaunch);
    }
}
