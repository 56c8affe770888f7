/*
 * Logs the failure first, then builds an AlertDialog whose title and message depend on whether the
 * exception matches one of five connection checks. The retry callback, when given, runs only from
 * the positive button.
 */
package com.tellalio.android.argus.utils.exceptions;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.exceptions.DetermineExceptionService;
import com.tellalio.android.argus.exceptions.DetermineExceptionServiceImpl;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;

/**
 * Tells the user that a server request failed: a lost connection reads as such, anything else
 * as a general error. With a retry action the dialog offers "Retry", which runs it.
 */
public final class ExceptionHandlerResolver {

    private static final String LOG_TAG = "ExceptionHandler";

    /**
     * One classifier shared by all calls, created when the class loads.
     */
    private static final DetermineExceptionService sExceptions = new DetermineExceptionServiceImpl();

    private ExceptionHandlerResolver() {
    }

    public static void resolveApiFailure(FragmentActivity activity, APIRequest<?> request, Throwable exception,
                                         Runnable retry) {
        // Logging comes before the activity check, so the failure is recorded even when no dialog
        // can be shown.
        Log.w(LOG_TAG, "Request failed: " + (request != null ? request.getClass().getSimpleName() : "unknown"),
                exception);
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return;
        }
        // A null exception counts as a general error, not a lost connection.
        boolean offline = exception != null && isConnectionProblem(exception);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(offline ? R.string.error_no_connection_title : R.string.errorTitle)
                .setMessage(offline ? R.string.error_no_connection_message : R.string.errorMessage);
        if (retry != null) {
            // Retry runs when its button is clicked, and Cancel just closes the dialog.
            builder.setPositiveButton(R.string.action_retry, (dialog, which) -> retry.run())
                    .setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        builder.show();
    }

    private static boolean isConnectionProblem(Throwable exception) {
        // Any one of the five checks is enough to treat the failure as a lost connection.
        return sExceptions.isNoInternetException(exception)
                || sExceptions.isConnectionException(exception)
                || sExceptions.isSocketTimeOutException(exception)
                || sExceptions.isConnectionShutdownException(exception)
                || sExceptions.isExhaustionOfAllRoutesException(exception);
    }
}
