package com.tellalio.android.argus.utils

import android.content.Context

object AppContextProvider {
    @Volatile private lateinit var appContext: Context

    /**
     * Reading before any set throws, because appContext is lateinit.
     */
    @get:JvmName("currentContext")
    @get:Synchronized var context: Context
        get() = appContext
        @Synchronized set(value) {
            // Keeps the application context, never the passed one, so no Activity is retained.
            appContext = value.applicationContext
        }

    /** The application context, for callers (Java and Kotlin) that ask for it as a function. */
    @JvmStatic
    fun getContext(): Context = context
}
