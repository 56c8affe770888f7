/*
 * Opens the workouts screen: a BaseFragmentActivity that pushes a WorkoutsFragment on creation. It
 * also has a launcher and analytics constants that TopRatedWorkouts uses for its premium event.
 */
package com.tellalio.android.argus.workouts

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.utils.Asserts

import java.io.Serializable

class WorkoutsActivity : BaseFragmentActivity(), Serializable {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.workout_categories)
        push(WorkoutsFragment.newInstance())
    }

    companion object {
        /**
         * Parameter key and event name for the Facebook premium-select event logged by
         * TopRatedWorkouts.
         */
        const val KEY_SELECTION_SCREEN          = "Selection Screen"
        const val AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select"

        // Each given flag is added to the launch intent
        fun start(context: Context, vararg intentFlags: Int) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, WorkoutsActivity::class.java)
            // addFlags ORs each value into the intent, so repeated flags do no harm and passing no
            // flags launches a plain intent.
            for (flag in intentFlags) {
                intent.addFlags(flag)
            }
            context.startActivity(intent)
        }
    }
}
