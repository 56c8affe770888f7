package com.tellalio.android.argus.workoutplan

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Entry for plan recommendation links: opens the workout plans, where the plan that fits the
 * user's goal is chosen (or its onboarding runs), and closes.
 */
class PlanRecommendationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WorkoutPlanActivity.start(this)
        finish()
    }
}
