/*
 * Times a visit to the measuring screen with the elapsed-time clock and logs its length.
 * sessionStart is -1 while no visit runs, and both methods lock the class so a start and an end
 * cannot interleave.
 */
package com.tellalio.android.instantheartrate.utils;

import android.os.SystemClock;

import com.tellalio.android.argus.utils.Log;

/** Usage statistics of the measuring screen: how long each visit lasted. */
public final class Statistics {
    private static final String LOG_TAG = "Statistics";
    private static long sessionStart = -1;

    private Statistics() {}

    public static synchronized void startSession() {
        sessionStart = SystemClock.elapsedRealtime();
    }

    public static synchronized void endSession() {
        if (sessionStart < 0) return;
        Log.i(LOG_TAG, "session length " + (SystemClock.elapsedRealtime() - sessionStart) + " ms");
        sessionStart = -1;
    }
}
