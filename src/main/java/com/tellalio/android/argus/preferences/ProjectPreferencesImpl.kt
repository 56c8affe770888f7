/*
 * Keeps one app-wide flag, whether the education library welcome popup was shown, in its own
 * private SharedPreferences file; it reads false until set.
 */
package com.tellalio.android.argus.preferences

import android.content.Context
import android.content.SharedPreferences
import com.tellalio.android.argus.utils.AppContextProvider

/** [ProjectPreferences] in the "Project_Preferences" file, read from the app context on each access. */
class ProjectPreferencesImpl : ProjectPreferences {

    /**
     * A getter, not a stored property, so the file is looked up from the app context on every
     * access and no Context is held.
     */
    private val prefs: SharedPreferences
        get() = AppContextProvider.getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE)

    override fun isEducationLibraryWelcomePopupShown(): Boolean =
        prefs.getBoolean(KEY_EDUCATION_LIBRARY_WELCOME_POPUP_SHOWN, false)

    override fun setEducationLibraryWelcomePopupShown(shown: Boolean) {
        prefs.edit().putBoolean(KEY_EDUCATION_LIBRARY_WELCOME_POPUP_SHOWN, shown).apply()
    }

    companion object {
        private const val PREF = "Project_Preferences"
        private const val KEY_EDUCATION_LIBRARY_WELCOME_POPUP_SHOWN = "education_library_welcome_popup_shown"
    }
}
