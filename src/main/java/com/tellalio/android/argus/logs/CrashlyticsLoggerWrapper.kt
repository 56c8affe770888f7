/*
 * Sends every log call to Crashlytics as a plain log line, and records the attached throwable as a
 * non-fatal report only when the level allows stack traces and the throwable passes the filter.
 * log() is the entry point; shouldBeLogged asks determineExceptionService whether the throwable
 * belongs to any of the listed network or connection categories.
 */
package com.tellalio.android.argus.logs

import com.tellalio.android.argus.exceptions.DetermineExceptionService
import com.tellalio.android.argus.exceptions.DetermineExceptionServiceImpl
import com.tellalio.android.argus.utils.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Wrapper that adds exception filtering to Crashlytics
 */
class CrashlyticsLoggerWrapper : Log.Logger {

    /**
     * Classifier consulted by shouldBeLogged; each wrapper creates its own instance.
     */
    val determineExceptionService: DetermineExceptionService =
        DetermineExceptionServiceImpl()

    override fun log(aLogLevel: Byte, aTag: String, aMessage: String, aCause: Throwable?) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // An empty tag logs the message bare; otherwise the line is prefixed "E/tag: " whatever
        // aLogLevel is, e.g. tag "Sync", message "failed" gives "E/Sync: failed".
        crashlytics.log(if (aTag.isEmpty()) aMessage else "E/$aTag: $aMessage")
        // The && chain short-circuits, so the classifier runs only for a stack-trace-loggable
        // level with a non-null cause.
        if (Log.isStackTraceLoggable(aLogLevel) && aCause != null && shouldBeLogged(aCause)) {
            crashlytics.recordException(aCause)
        }
    }


    /**
     * Returns false as soon as any of the nine checks matches; true only when none does.
     */
    private fun shouldBeLogged(exception: Throwable): Boolean {
        return (!determineExceptionService.isNoInternetException(exception) &&
                !determineExceptionService.isSendRawDataException(exception) &&
                !determineExceptionService.isSendRawDataRetryException(exception) && !determineExceptionService.isSSLHandshakeException(
            exception
        ) &&
                !determineExceptionService.isSocketTimeOutException(exception) && !determineExceptionService.isConnectionException(
            exception
        ) &&
                !determineExceptionService.isConnectionShutdownException(exception) && !determineExceptionService.isFacebookConnectionFailureException(
            exception
        ) &&
                !determineExceptionService.isExhaustionOfAllRoutesException(exception))
    }
}
