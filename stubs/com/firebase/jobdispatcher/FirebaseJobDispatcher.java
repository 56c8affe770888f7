// A stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which is not served: the
// members the app uses.
package com.firebase.jobdispatcher;

/** Schedules and cancels jobs through a driver. */
public final class FirebaseJobDispatcher {
    public static final int CANCEL_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_UNKNOWN_ERROR = 1;
    public static final int CANCEL_RESULT_NO_DRIVER_AVAILABLE = 2;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public int cancelAll() {
        if (driver == null || !driver.isAvailable()) {
            return CANCEL_RESULT_NO_DRIVER_AVAILABLE;
        }
        return driver.cancelAll();
    }
}
