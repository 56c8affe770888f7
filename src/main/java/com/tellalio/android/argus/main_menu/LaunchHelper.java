package com.tellalio.android.argus.main_menu;

import android.app.Activity;

import com.tellalio.android.argus.main_menu.launch.LaunchActivity;

/**
 * Names the app's launcher, for notifications and flows that restart the app from the top.
 */
public final class LaunchHelper {

    private LaunchHelper() {
    }

    public static Class<? extends Activity> getLauncherClass() {
        return LaunchActivity.class;
    }
}
