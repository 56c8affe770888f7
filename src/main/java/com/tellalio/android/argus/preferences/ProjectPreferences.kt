package com.tellalio.android.argus.preferences

/** Flags kept for the whole app, whatever screen uses them. */
interface ProjectPreferences {
    fun isEducationLibraryWelcomePopupShown(): Boolean

    fun setEducationLibraryWelcomePopupShown(shown: Boolean)
}
