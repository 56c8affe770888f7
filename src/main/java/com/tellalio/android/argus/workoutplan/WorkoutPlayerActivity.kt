/*
 * Walks through the exercises of a parcelled workout one screen at a time, and its only own state
 * is the current position. onCreate restores that position, wires the button and draws through
 * show. Each tap then either advances the index and redraws, or finishes on the last exercise. The
 * index survives recreation through the saved bundle, while the workout is read again from the
 * intent every time.
 */
package com.tellalio.android.argus.workoutplan

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout

/**
 * Steps through a legacy plan workout one exercise at a time (name, sets, reps, rest) for the
 * workout log named in the "workout_log_uuid" extra; the workout comes in "workout_jsonobject".
 */
class WorkoutPlayerActivity : AppCompatActivity() {

    private var workout: DataProgramWorkout? = null
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_player)
        workout = intent.getParcelableExtra(WORKOUT_JSONOBJECT)
        // Restored after recreation so the player resumes on the same exercise rather than the
        // first.
        index = savedInstanceState?.getInt(INDEX) ?: 0
        title = workout?.workoutName ?: ""
        findViewById<Button>(R.id.workoutPlayerNext).setOnClickListener {
            // A tap on the last exercise, or with no exercises, ends the player. For example, with
            // 3 exercises, index 2 gives 3 >= 3 and finishes.
            if (index + 1 >= exerciseCount()) {
                finish()
            } else {
                index++
                show()
            }
        }
        show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(INDEX, index)
    }

    /**
     * Gives 0 when there is no workout or no exercise list, so the first tap finishes.
     */
    private fun exerciseCount(): Int = workout?.getWorkoutExercises()?.size ?: 0

    private fun show() {
        val exercises = workout?.getWorkoutExercises() ?: emptyList()
        val exercise = exercises.getOrNull(index)
        // Passes 0 rather than 1 as the position when the list is empty. For example, index 1 of 4
        // exercises passes 2 and 4.
        findViewById<TextView>(R.id.workoutPlayerProgress).text =
            getString(R.string.workout_player_progress, if (exercises.isEmpty()) 0 else index + 1, exercises.size)
        findViewById<TextView>(R.id.workoutPlayerExercise).text = exercise?.exerciseName ?: ""
        // Missing sets, reps or rests are shown as a dash.
        findViewById<TextView>(R.id.workoutPlayerParams).text = if (exercise == null) "" else getString(
            R.string.workout_player_params, exercise.exerciseSets ?: "-", exercise.exerciseReps ?: "-", exercise.exerciseRests ?: "-")
        // Uses the same test as the click handler, so the button reads done exactly when a tap
        // would finish.
        findViewById<Button>(R.id.workoutPlayerNext).setText(
            if (index + 1 >= exercises.size) R.string.workout_player_done else R.string.workout_player_next)
    }

    companion object {
        const val WORKOUT_LOG_UUID = "workout_log_uuid"
        const val WORKOUT_JSONOBJECT = "workout_jsonobject"
        private const val INDEX = "index"
    }
}
