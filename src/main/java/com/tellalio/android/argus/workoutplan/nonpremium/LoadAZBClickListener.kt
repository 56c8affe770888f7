package com.tellalio.android.argus.workoutplan.nonpremium

import android.view.View
import androidx.fragment.app.FragmentManager
import com.tellalio.android.argus.workoutplan.model.PremiumFeatureItem

/**
 * The plan button of a premium feature: buys the product the button names, or opens the premium
 * screen when it names none.
 */
class LoadAZBClickListener(private val item: PremiumFeatureItem) : View.OnClickListener {

    override fun onClick(view: View) {
        val fragment = FragmentManager.findFragment<UpgradeWorkoutPlans>(view)
        fragment.showPremiumScreen(item.planButton.productId ?: "")
    }
}
