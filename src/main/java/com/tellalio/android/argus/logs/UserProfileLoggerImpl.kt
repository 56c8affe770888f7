package com.tellalio.android.argus.logs

import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.Log

/**
 * Logs who is signed in (id, units, setup state) and whether the user is premium. No email or
 * other personal values are written.
 */
class UserProfileLoggerImpl : UserProfileLogger {

    override fun logUserProfile(userProfile: UserProfile?) {
        if (userProfile == null) {
            Log.i(LOG_TAG, "No user profile")
            return
        }
        Log.i(LOG_TAG, "User profile: id=${userProfile.id}, units=${userProfile.unitsOrDefault}, " +
                "caloriesSetupComplete=${userProfile.isCaloriesSetupComplete()}")
    }

    override fun logUserPremiumStatus(premiumStatus: PremiumStatus?) {
        if (premiumStatus == null) {
            Log.i(LOG_TAG, "Premium status unknown")
        } else {
            Log.i(LOG_TAG, "Premium status: premium=${premiumStatus.isPremium}")
        }
    }

    companion object {
        private const val LOG_TAG = "UserProfileLogger"
    }
}
