package com.tellalio.android.argus.workoutplan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.paid.PaidFeaturesHelper
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarOverviewFragment
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager
import com.tellalio.android.argus.workoutplan.nonpremium.PlanNonPremiumFragment
import com.tellalio.android.argus.workoutplans.onboardings.WorkoutPlansOnboardingFragmentManager

/**
 * The workout plans screen. Users with full access see their plan calendar (which starts the plan
 * onboarding while they have no schedule yet); free users see what the premium plans offer. Users
 * gone back to the old ("regular") plans see the free plan, or their subscribed plan outside free
 * play. It hosts the screens of [WorkoutPlansUIManager].
 */
class WorkoutPlanActivity : BaseFragmentActivity(), WorkoutPlansOnboardingFragmentManager {

    private var shownForFullAccess: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_plan)
        WorkoutPlansUIManager.clear()
        WorkoutPlansUIManager.initialize(this)!!.setUIChangeListener(container)
        if (savedInstanceState == null) {
            updateProgramMode()
        }
    }

    override fun onResume() {
        super.onResume()
        // A purchase made meanwhile switches the free screen to the plan calendar.
        if (shownForFullAccess != null && shownForFullAccess != hasFullAccess()) {
            updateProgramMode()
        }
    }

    private fun hasFullAccess(): Boolean =
        PremiumStatus.isPremium(UserProfile.getPremiumStatus()) || PaidFeaturesHelper.isPaidApp()

    /** Shows the plan screen that fits the user's subscription state. */
    fun updateProgramMode() {
        val fullAccess = hasFullAccess()
        shownForFullAccess = fullAccess
        val regularPlanType = TestProfileRepositoryImpl.getUser().blockingGet().workoutPlanType.equals(REGULAR_PLAN_TYPE, ignoreCase = true)
        if (fullAccess && regularPlanType) {
            if (WorkoutPlansPreferences.getInstance().isFreePlayMode) {
                replace(PlanFreePlanFragment(), PlanFreePlanFragment.TAG)
            } else {
                replace(PlanSubscriptionFragment(), PlanSubscriptionFragment.TAG)
            }
        } else if (fullAccess) {
            replace(CalendarOverviewFragment(), CalendarOverviewFragment.TAG)
        } else {
            replace(PlanNonPremiumFragment(), PlanNonPremiumFragment.TAG)
        }
    }

    private fun replace(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.workoutPlanContainer, fragment, tag)
            .commitAllowingStateLoss()
    }

    /** Shows the fragment on top, optionally on the back stack. */
    override fun push(fragment: Fragment, addToBackStack: Boolean) {
        changeFragment(fragment, addToBackStack, fragment.javaClass.simpleName)
    }

    override fun changeFragment(fragment: Fragment, addToBackStack: Boolean, fragmentName: String) {
        val transaction = supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
            .replace(R.id.workoutPlanContainer, fragment)
        if (addToBackStack) transaction.addToBackStack(fragmentName)
        transaction.commitAllowingStateLoss()
    }

    override fun isFromSettings(): Boolean = false

    override fun getFragmentContainerId(): Int = R.id.workoutPlanContainer

    /** Once a schedule exists the plan calendar is shown. */
    override fun finishOnboarding() {
        supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        updateProgramMode()
    }

    /** What [WorkoutPlansUIManager] shows its plan screens in. */
    private val container = object : WorkoutPlansUIManager.FragmentContainer {
        override fun onReplaceFragment(frag: BaseFragment) = push(frag, false)

        override fun onReplaceFragment(frag: BaseFragment, tag: String) = replace(frag, tag)

        /** Without storage the plan screen that fits the user is shown all the same. */
        override fun onPermissionDisAllowed() = updateProgramMode()

        override val currentFragment: Fragment?
            get() = activeFragment

        override val isPremium: Boolean
            get() = hasFullAccess()

        override fun shouldShowNewPlanBanner(): Boolean = false

        override val fragmentManager: FragmentManager
            get() = supportFragmentManager
    }

    override fun onDestroy() {
        super.onDestroy()
        if (WorkoutPlansUIManager.getInstance().changeListener === container) WorkoutPlansUIManager.clear()
    }

    companion object {
        private const val REGULAR_PLAN_TYPE = "regular"

        fun start(context: Context) {
            val intent = Intent(context, WorkoutPlanActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
