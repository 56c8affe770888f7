/*
 * Keeps this app's Google Fit integration flag in the private SharedPreferences file named by
 * PREF, reading false when the flag was never stored.
 */
package com.tellalio.android.argus.preferences

import android.content.Context
import android.content.SharedPreferences

import com.tellalio.android.argus.utils.AppContextProvider

class ArgusPreferences : GoogleFitPreferences {

    private val prefs: SharedPreferences
        get() = AppContextProvider.getContext().getSharedPreferences(
            PREF,
            Context.MODE_PRIVATE
        )

    /**
     * Each read returns a fresh editor, so put and apply must chain on one returned editor, as the
     * setter does.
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
        const val PREF = "Argus_Preferences"
        private const val PREF_GOOGLE_FIT_INTEGRATION_ENABLED = "gfit_integration"
    }
}
