package com.tellalio.android.argus.streak;

/**
 * The clock the streak logic reads; a test can replace it with a fixed time.
 */
public class TimeHelper {

    /** Now, in milliseconds since the epoch. */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
