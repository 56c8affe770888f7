package com.tellalio.android.argus.preferences

/** Whether the user turned on the Google Fit integration, kept per app. */
interface GoogleFitPreferences {
    val isGoogleFitIntegrationEnabled: Boolean

    fun setGoogleFitIntegrationEnabled(value: Boolean)
}
