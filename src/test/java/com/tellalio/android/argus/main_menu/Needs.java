package com.tellalio.android.argus.main_menu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Arrays;

import org.junit.Assume;
import org.robolectric.RuntimeEnvironment;

/**
 * Skips a test whose screens need what the build does not provide yet (the test then runs by itself once it is
 * added): a library class on the class path, or CleverTap's account in the manifest.
 */
public final class Needs {
    private Needs() {}

    /**
     * CleverTap (every screen that logs events) needs the install-referrer library, and an account in the manifest
     * (CLEVERTAP_ACCOUNT_ID, CLEVERTAP_TOKEN) to give an instance at all.
     */
    public static final String INSTALL_REFERRER = "com.android.installreferrer.api.InstallReferrerStateListener";

    /** Sign-in reports the user to Crashlytics, which needs the Firebase sessions library. */
    public static final String FIREBASE_SESSIONS = "com.google.firebase.sessions.api.SessionSubscriber";

    public static void onClassPath(String... classNames) {
        for (String name : classNames) {
            try {
                Class.forName(name, false, Needs.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                Assume.assumeTrue("not on the class path: " + name, false);
            }
        }
        if (Arrays.asList(classNames).contains(INSTALL_REFERRER)) {
            Assume.assumeTrue("no CleverTap account in the manifest", cleverTapAccount());
        }
    }

    private static boolean cleverTapAccount() {
        try {
            Context app = RuntimeEnvironment.getApplication();
            Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta != null && meta.containsKey("CLEVERTAP_ACCOUNT_ID");
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
