package com.tellalio.android.instantheartrate.utils;

import com.tellalio.android.argus.utils.Log;

/** Logs the steps of a camera session, for finding camera problems. */
public final class SessionEventLogger {
    private static final SessionEventLogger INSTANCE = new SessionEventLogger();

    private SessionEventLogger() {}

    public static SessionEventLogger get() {
        return INSTANCE;
    }

    public void event(String name) {
        Log.d("SessionEvent", name);
    }
}
