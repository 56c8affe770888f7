package com.tellalio.android.argus.onboarding;

import android.content.Context;

import com.tellalio.android.argus.preferences.CalorieMamaPreferences;

/**
 * Start-up parameters of the app: whether this is the first launch, which decides between
 * onboarding and the sign-in screen for a signed-out user. The flag is the one the launcher reads
 * ({@link CalorieMamaPreferences#isFirstLaunch()}).
 */
public class ArgusParameters {

    private final CalorieMamaPreferences preferences;

    public ArgusParameters(Context context) {
        preferences = new CalorieMamaPreferences(context.getApplicationContext());
    }

    public boolean isFirstLaunch() {
        return preferences.isFirstLaunch();
    }

    public void setIsFirstLaunch(boolean isFirstLaunch) {
        preferences.setFirstLaunch(isFirstLaunch);
    }
}
