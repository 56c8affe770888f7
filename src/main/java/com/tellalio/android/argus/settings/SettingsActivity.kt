package com.tellalio.android.argus.settings

/**
 * The app's settings screen as opened from the menu: the general settings (name, photo, calorie
 * budget, step counting, sign-out, ...).
 */
class SettingsActivity : GeneralSettingsActivity()
