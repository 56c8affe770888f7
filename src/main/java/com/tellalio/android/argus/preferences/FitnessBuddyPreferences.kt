/*
 * Keeps the Google Fit integration flag in the private FB_Preferences file, looked up from the
 * application context on every access, and reads false until a value is stored.
 */
package com.tellalio.android.argus.preferences

import android.content.Context
import android.content.SharedPreferences

import com.tellalio.android.argus.utils.AppContextProvider

class FitnessBuddyPreferences : GoogleFitPreferences {

    private val prefs: SharedPreferences
        get() = AppContextProvider.getContext().getSharedPreferences(
            PREF,
            Context.MODE_PRIVATE
        )

    /**
     * A new editor is made on each access, so the setter chains putBoolean and apply on the same
     * instance.
     */
    val editablePrefs: SharedPreferences.Editor
        get() = prefs.edit()

    override val isGoogleFitIntegrationEnabled: Boolean
        get() = prefs.getBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, false)

    override fun setGoogleFitIntegrationEnabled(value: Boolean) {
        editablePrefs.putBoolean(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, value)
            .apply()
    }

    companion object {
        const val PREF = "FB_Preferences"
        private const val PREF_GOOGLE_FIT_INTEGRATION_ENABLED = "gfit_integration"
    }
}
