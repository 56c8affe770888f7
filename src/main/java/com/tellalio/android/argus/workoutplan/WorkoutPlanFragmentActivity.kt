/*
 * Hosts one workout plan fragment, chosen by the string extra and built only on the first start.
 * On later starts the fragment manager restores whatever was added. createFragment maps four known
 * simple class names to new instances. Any other non-null name is tried as a class in this
 * activity's package with a no-argument constructor. A name that yields no fragment closes the
 * activity.
 */
package com.tellalio.android.argus.workoutplan

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarOverviewFragment
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager
import com.tellalio.android.argus.workoutplan.nonpremium.PlanNonPremiumFragment

/**
 * Shows one workout plan screen on its own, named by the simple class name in the
 * "fragmentName" extra. A workout detail shows the manager's current workout.
 */
class WorkoutPlanFragmentActivity : BaseFragmentActivity() {

    override fun getFragmentContainerId(): Int = R.id.workoutPlanContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_plan)
        // On recreation the fragment manager brings back the fragment it already holds, so a new
        // one is created and added only when there is no saved state.
        if (savedInstanceState == null) {
            val fragment = createFragment(intent.getStringExtra(FRAGMENT_NAME))
            // No extra, an unknown name, a class that is not a Fragment, or a failed construction
            // all land here, and the activity finishes instead of showing an empty container.
            if (fragment == null) {
                finish()
                return
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.workoutPlanContainer, fragment)
                .commit()
        }
    }

    private fun createFragment(name: String?): Fragment? = when (name) {
        PlanSubscriptionFragment::class.java.simpleName -> PlanSubscriptionFragment()
        PlanNonPremiumFragment::class.java.simpleName -> PlanNonPremiumFragment()
        CalendarOverviewFragment::class.java.simpleName -> CalendarOverviewFragment()
        // The detail takes the workout the shared manager holds at the moment this activity is
        // created, not one passed in the intent.
        WorkoutDetailFragment::class.java.simpleName -> WorkoutDetailFragment.newInstance(WorkoutPlansUIManager.getInstance().currentWorkout)
        null -> null
        else -> try {
            // For example, the name "Foo" loads com.tellalio.android.argus.workoutplan.Foo. A
            // class that is not a Fragment becomes null through as?, and a missing class or
            // constructor is caught below.
            Class.forName("${javaClass.`package`?.name}.$name").getDeclaredConstructor().newInstance() as? Fragment
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        const val FRAGMENT_NAME = "fragmentName"
    }
}
