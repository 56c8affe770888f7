package com.tellalio.android.argus

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.main_menu.LastChanceTrialActivity
import com.tellalio.android.argus.utils.AZB

/**
 * Counts how often a signed-in user opens the app and, after enough opens, offers a non-premium
 * user the "last chance" trial popup once, when the app settings define that offer.
 */
class LastChanceManager(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    val appOpenedCount: Int
        get() = preferences.getInt(KEY_APP_OPENED_COUNT, 0)

    fun updateAppOpenedCount() {
        preferences.edit().putInt(KEY_APP_OPENED_COUNT, appOpenedCount + 1).apply()
    }

    /**
     * Called when the main screen is created: opens the popup if it is due.
     */
    fun onCreate(activity: Activity) {
        if (shouldShowLastChance()) {
            preferences.edit().putBoolean(KEY_LAST_CHANCE_SHOWN, true).apply()
            activity.startActivity(Intent(activity, LastChanceTrialActivity::class.java))
        }
    }

    private fun shouldShowLastChance(): Boolean {
        if (preferences.getBoolean(KEY_LAST_CHANCE_SHOWN, false)) return false
        if (appOpenedCount < APP_OPENS_BEFORE_LAST_CHANCE) return false
        // A premium user (or an unknown status) is never offered the trial.
        val status = UserProfile.getPremiumStatus() ?: return false
        if (PremiumStatus.isPremium(status)) return false
        return AZB.getLastChanceTrial()?.get("enabled") == true
    }

    companion object {
        private const val PREFERENCES_NAME = "LastChanceManager"
        private const val KEY_APP_OPENED_COUNT = "appOpenedCount"
        private const val KEY_LAST_CHANCE_SHOWN = "lastChanceShown"
        private const val APP_OPENS_BEFORE_LAST_CHANCE = 3
    }
}
