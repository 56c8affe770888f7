package com.tellalio.android.argus.utils

/** Readable stack traces for logs and reports. */
interface StackTraceService {
    /** The current thread's stack, one frame per line. */
    fun prettyPrintedStackTrace(): String

    /** The throwable's stack trace, or the current thread's when there is none. */
    fun prettyPrintedStackTrace(throwable: Throwable?): String
}
