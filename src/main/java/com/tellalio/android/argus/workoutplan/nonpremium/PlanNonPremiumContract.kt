package com.tellalio.android.argus.workoutplan.nonpremium

import com.tellalio.android.argus.workoutplan.model.PremiumFeatureItem

/**
 * The workout plans screen for free users: the premium features of the plans, to upgrade.
 */
interface PlanNonPremiumContract {

    interface View {
        fun loadPremiumFeatureAdapter(premiumFeatures: ArrayList<PremiumFeatureItem>)
        fun finish()

        companion object {
            /** A view that ignores everything, for after the real one has gone. */
            val NULL: View = object : View {
                override fun loadPremiumFeatureAdapter(premiumFeatures: ArrayList<PremiumFeatureItem>) {}
                override fun finish() {}
            }
        }
    }

    interface Presenter {
        fun onViewReady()
        fun onRefreshRequested()
        fun detachView()
    }
}
