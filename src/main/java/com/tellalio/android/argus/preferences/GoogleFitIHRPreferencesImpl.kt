package com.tellalio.android.argus.preferences

import com.tellalio.android.instantheartrate.IhrPreferencesManager

/** The heart rate app's Google Fit flag, kept by [IhrPreferencesManager]. */
class GoogleFitIHRPreferencesImpl : GoogleFitPreferences {
    override val isGoogleFitIntegrationEnabled: Boolean
        get() = IhrPreferencesManager.isGoogleFitIntegrationEnabled()

    override fun setGoogleFitIntegrationEnabled(value: Boolean) {
        IhrPreferencesManager.setGoogleFitIntegrationEnabled(value)
    }
}
