package com.tellalio.android.argus.heartrate_setup;

import android.content.Intent;

import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

import java.util.ArrayList;

/**
 * A screen of the heart-rate onboarding. The flow is a list of screen names (the activities' simple names in this
 * package) handed from screen to screen under {@link #ON_BOARDING_ACTIVITIES}; after the last one onboarding is
 * done and the main screen opens.
 */
public abstract class OnBoardingBaseActivity extends DisposableActivity {
    public static final String ON_BOARDING_ACTIVITIES = "OnBoardingActivities";

    /** Starts the screen that follows {@code current} in {@code flow}, or ends onboarding after the last one. */
    protected void moveToNextIntent(String current, ArrayList<String> flow) {
        int next = flow.indexOf(current) + 1;
        if (next < flow.size()) {
            String name = flow.get(next);
            try {
                Class<?> screen = Class.forName(name.contains(".") ? name : getClass().getPackage().getName() + "." + name);
                startActivity(new Intent(this, screen).putStringArrayListExtra(ON_BOARDING_ACTIVITIES, flow));
                return;
            } catch (ClassNotFoundException e) {
                Log.e(current, "Unknown onboarding screen " + name, e);
            }
        }
        new IHRPreferencesImpl().setOnboarding(true);
        startActivity(new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
