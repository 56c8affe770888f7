package com.tellalio.android.argus.plans

import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.utils.azb_models.DataModel

/**
 * The start screen of the diabetes plan: it shows the plan's goals and starts the plan, for a
 * premium (or coaching) user by creating the curriculum, for others through the purchase screen.
 */
interface DiabetesEducationContract {

    interface View : Loadable {
        /** Shows the goals the plan offers (pages of the start screen). */
        fun showGoals(goals: List<DataModel>)

        /** Schedules the lesson reminder of the started plan. */
        fun setNotification()

        /** Replaces the start screen with the plan once the curriculum exists. */
        fun reloadFragmentIfItsGlucosePlanCompositeFragment()

        fun logAplicationPremiumSelectEvent()

        fun startPremiumPurchaseActivity()

        fun showError(message: String)
    }

    interface Presenter {
        fun onViewCreated()

        /** Starts the plan (or asks a non-premium user to buy it). */
        fun startYourPlan()

        fun onDestroy()
    }
}
