/*
 * Formats stack traces as text: a throwable's trace, or the current thread's stack when that
 * string is null or empty.
 */
package com.tellalio.android.argus.utils

import android.util.Log
import com.google.common.base.Strings
import java.util.Arrays

/**
 * Implementation of [StackTraceService]
 */
class StackTraceServiceImpl : StackTraceService {
    /**
     * @return stack trace string
     */
    override fun prettyPrintedStackTrace(): String {
        val stackTraceElements = Thread.currentThread().stackTrace
        // Arrays.toString separates frames with ", ", so swapping each comma for a newline puts
        // each frame on its own line.
        return Arrays.toString(stackTraceElements).replace(',', '\n')
    }

    override fun prettyPrintedStackTrace(throwable: Throwable?): String {
        return with(Log.getStackTraceString(throwable)) {
            if (Strings.isNullOrEmpty(this)) prettyPrintedStackTrace() else this
        }
    }
}
