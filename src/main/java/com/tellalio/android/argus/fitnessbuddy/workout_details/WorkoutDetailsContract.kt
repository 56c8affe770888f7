package com.tellalio.android.argus.fitnessbuddy.workout_details

import android.content.Context
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModelJson

/**
 * A premade workout: its name, category, description and exercises, and starting it in the
 * logger.
 */
interface WorkoutDetailsContract {

    interface View {
        fun updateView(workoutDetailsData: WorkoutDetailsDataModelJson)
        fun setExercises(exercises: MutableList<Exercise>)
        fun finish()

        companion object {
            /** A view that ignores everything, for after the real one has gone. */
            val NULL: View = object : View {
                override fun updateView(workoutDetailsData: WorkoutDetailsDataModelJson) {}
                override fun setExercises(exercises: MutableList<Exercise>) {}
                override fun finish() {}
            }
        }
    }

    interface Presenter {
        fun onViewReady()
        fun fetchExercises(exercises: List<WorkoutExercisesDataModelJson>, context: Context)
        fun onStartWorkout()
        fun detachView()
    }
}
