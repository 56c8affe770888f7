/*
 * Hosts the workout plan calendar overview: an Activity that inflates a fragment container layout
 * and pushes a CalendarOverviewFragment into it, with a companion helper to launch it.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity

class CalendarOverviewActivity : BaseFragmentActivity() {

    companion object {
        fun start(
            context: Context,
            vararg intentFlags: Int
        ) {
            val startIntent = Intent(context, CalendarOverviewActivity::class.java)
            // Each flag is OR-ed into the intent, so callers can pass none, one or several.
            intentFlags.forEach { startIntent.addFlags(it) }
            context.startActivity(startIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_plan_v2_fragment_container)

        push(
            CalendarOverviewFragment()
        )
    }
}
