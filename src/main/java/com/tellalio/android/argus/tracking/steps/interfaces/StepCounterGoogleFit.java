package com.tellalio.android.argus.tracking.steps.interfaces;

import android.app.Activity;

import com.tellalio.android.argus.googlefit.GoogleFitConnectionEvent;
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl;
import com.tellalio.android.argus.utils.Log;

/** Counting steps through Google Fit: the user first lets the app use it. */
public final class StepCounterGoogleFit {
    private StepCounterGoogleFit() {}

    /** Connects Google Fit for {@code activity}; {@code onSuccess} once connected, {@code onFailure} when refused. */
    public static void authorize(Activity activity, Runnable onSuccess, Runnable onFailure) {
        new GoogleFitServiceImpl().enableIntegration(activity)
                .firstElement()
                .subscribe(event -> {
                    if (event == GoogleFitConnectionEvent.CONNECTED) onSuccess.run();
                    else onFailure.run();
                }, e -> {
                    Log.e(e);
                    onFailure.run();
                });
    }
}
