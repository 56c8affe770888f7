package com.tellalio.android.argus.logs

import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile

/**
 * Writes the signed-in user's profile facts and premium status to the app log, for support.
 */
interface UserProfileLogger {

    fun logUserProfile(userProfile: UserProfile?)

    fun logUserPremiumStatus(premiumStatus: PremiumStatus?)
}
