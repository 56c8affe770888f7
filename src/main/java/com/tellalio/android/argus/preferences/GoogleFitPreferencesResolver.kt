/*
 * Maps app codes to their GoogleFitPreferences implementation in one map built when the companion
 * is first used. resolveForApp looks up only the "CM" entry and throws a RuntimeException carrying
 * a localized message if that entry is missing.
 */
package com.tellalio.android.argus.preferences

import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.AppContextProvider

class GoogleFitPreferencesResolver {

    fun resolveForApp(): GoogleFitPreferences = preferences["CM"]
        ?: throw RuntimeException(PREFS_NOT_FOUND_MESSAGE)

    companion object {
        // Read from the application context during companion initialization, so AppContextProvider
        // must already hold a context before this class is first used.
        val PREFS_NOT_FOUND_MESSAGE: String =
            AppContextProvider.getContext().getString(R.string.google_fit_not_supported_for_this_app)
        private val preferences: MutableMap<String, GoogleFitPreferences> = HashMap<String, GoogleFitPreferences>().apply {
            put("ihr",GoogleFitIHRPreferencesImpl())
            put("FB",FitnessBuddyPreferences())
            // FB and FB+ get separate instances that read the same FB_Preferences file.
            put("FB+",FitnessBuddyPreferences())
            put("GB",GlucoseBuddyPreferences())
            put("CM",CalorieMamaPreferences())
            put("argus",ArgusPreferences())
        }
    }
}
