/*
 * Keeps two boolean flags, Google Fit integration and first launch, through a PreferencesHelper
 * bound to the CM_Preferences file. Each key object in the companion supplies its own default
 * value.
 */
package com.tellalio.android.argus.preferences

import android.content.Context

import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.PreferencesHelper
import com.tellalio.android.argus.utils.PreferencesHelper.BooleanPreferenceKey

class CalorieMamaPreferences @JvmOverloads constructor(
    val context: Context = AppContextProvider.getContext()
) : GoogleFitPreferences {
    private val helper: PreferencesHelper = PreferencesHelper.of(context, "CM_Preferences")

    override val isGoogleFitIntegrationEnabled: Boolean
        get() = helper.getPreference(PREF_GOOGLE_FIT_INTEGRATION_ENABLED)

    override fun setGoogleFitIntegrationEnabled(value: Boolean) {
        helper.setPreference(PREF_GOOGLE_FIT_INTEGRATION_ENABLED, value)
    }

    val isFirstLaunch: Boolean
        get() = helper.getPreference(FIRST_LAUNCH_CM)

    fun setFirstLaunch(value: Boolean) {
        helper.setPreference(FIRST_LAUNCH_CM, value)
    }

    companion object {
        /**
         * The default here is true, unlike the Google Fit key below, whose default is false.
         */
        val FIRST_LAUNCH_CM: BooleanPreferenceKey = object : BooleanPreferenceKey("mSetUserMeasurement") {
            override fun getDefaultValue(): Boolean = true
        }

        val PREF_GOOGLE_FIT_INTEGRATION_ENABLED: BooleanPreferenceKey = object : BooleanPreferenceKey("gfit_integration") {
            override fun getDefaultValue(): Boolean = false
        }
    }
}
