// A stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which is not served: the
// members the app uses.
package com.firebase.jobdispatcher;

/** Runs and cancels the scheduled jobs. */
public interface Driver {

    /** Cancels every job scheduled through this driver; returns one of the CANCEL_RESULT codes. */
    int cancelAll();

    boolean isAvailable();
}
