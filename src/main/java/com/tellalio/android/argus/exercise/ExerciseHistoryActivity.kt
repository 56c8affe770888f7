/*
 * Hosts the per-exercise history screen by placing ExerciseHistoryFragment in its container, with
 * the exercise id taken from the launching intent.
 */
package com.tellalio.android.argus.exercise

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.exercises.R

/**
 * Hosts [ExerciseHistoryFragment] for the exercise given in the "exercise_id" extra (a Long).
 */
class ExerciseHistoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_history)
        title = getString(R.string.exercise_history_title)
        // Runs only on first creation, because after recreation the fragment manager restores the
        // existing fragment and a second replace would be redundant.
        if (savedInstanceState == null) {
            // A missing extra yields id 0.
            val exerciseId = intent.getLongExtra("exercise_id", 0)
            supportFragmentManager.beginTransaction()
                .replace(R.id.exerciseHistoryContainer, ExerciseHistoryFragment.newInstance(exerciseId))
                .commit()
        }
    }
}
