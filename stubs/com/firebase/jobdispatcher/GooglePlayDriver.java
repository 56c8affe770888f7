// A stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which is not served: the
// members the app uses.
package com.firebase.jobdispatcher;

import android.content.Context;

/**
 * The driver backed by Google Play services. The app schedules no job through the dispatcher any
 * more (its work runs on WorkManager), so there is nothing to cancel here.
 */
public final class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int cancelAll() {
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    @Override
    public boolean isAvailable() {
        return context != null;
    }
}
