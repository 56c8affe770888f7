package com.tellalio.android.argus.fab

import android.app.Activity
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.Supplier

/**
 * A menu action for a premium feature. On a tap the user profile is read from the supplier: with
 * a loaded profile and an active premium status the action runs; otherwise the premium purchase
 * screen opens instead. Nothing runs while the profile is still loading (null).
 */
class PremiumOnClickAction(
        private val userProfileSupplier: Supplier<UserProfile?>,
        private val activity: Activity,
        private val premiumAction: Runnable
) : Runnable {

    override fun run() {
        userProfileSupplier.get() ?: return
        if (PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
            premiumAction.run()
        } else {
            PremiumPurchaseActivity.start(activity)
        }
    }
}
