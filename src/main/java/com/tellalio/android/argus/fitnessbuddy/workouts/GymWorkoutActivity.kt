/*
 * Hosts WorkoutDetailsFragment in its container and hands it the workout index taken from the
 * intent; start builds that intent.
 */
package com.tellalio.android.argus.fitnessbuddy.workouts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.workout_details.WorkoutDetailsFragment

/**
 * A premade gym workout from the bundled workout list (by its index in the list): its details,
 * and starting it in the workout logger.
 */
class GymWorkoutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gym_workout)
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            val fragment = WorkoutDetailsFragment()
            // A missing extra gives index 0.
            fragment.setWorkoutId(intent.getIntExtra(WORKOUT_ID, 0))
            supportFragmentManager.beginTransaction()
                .replace(R.id.gymWorkoutContainer, fragment)
                .commit()
        }
    }

    companion object {
        private const val WORKOUT_ID = "workout_id"

        fun start(context: Context, workoutId: Int) {
            val intent = Intent(context, GymWorkoutActivity::class.java)
            intent.putExtra(WORKOUT_ID, workoutId)
            // Starting an activity from a non-activity context, such as an application context,
            // needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
