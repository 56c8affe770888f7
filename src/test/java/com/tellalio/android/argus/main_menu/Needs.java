package com.tellalio.android.argus.main_menu;

import org.junit.Assume;

/**
 * Skips a test whose screens need a library class the build does not put on the class path yet (the test then runs
 * by itself once the dependency is added).
 */
public final class Needs {
    private Needs() {}

    /** CleverTap (every screen that logs events) needs the install-referrer library. */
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
    }
}
