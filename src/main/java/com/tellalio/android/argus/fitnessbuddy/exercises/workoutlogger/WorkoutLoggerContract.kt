package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

/**
 * The workout logger: the exercises of a workout with their sets, filled in as the user trains.
 */
interface WorkoutLoggerContract {

    interface View {
        /** Whether the logger opened right after a custom workout was created. */
        var withJustCreatedWorkout: Boolean

        /** Exercises to show when the logger opens, e.g. those of a started workout. */
        var preloadedExercises: List<LoggedExerciseAccess>

        fun setupAdapter(userProfile: UserProfile)
        fun makeToast(message: String)
        fun addExercise(exercise: WorkoutLoggerLoggedExercise)
        fun addExercises(exercises: List<WorkoutLoggerLoggedExercise>)
        fun removeExercise(exercise: WorkoutLoggerLoggedExercise)
        fun setEditable(editable: Boolean)
        fun containsExercise(exercise: LoggedExerciseAccess): Boolean

        companion object {
            /** A view that ignores everything, for after the real one has gone. */
            val NULL: View = object : View {
                override var withJustCreatedWorkout: Boolean = false
                override var preloadedExercises: List<LoggedExerciseAccess> = emptyList()
                override fun setupAdapter(userProfile: UserProfile) {}
                override fun makeToast(message: String) {}
                override fun addExercise(exercise: WorkoutLoggerLoggedExercise) {}
                override fun addExercises(exercises: List<WorkoutLoggerLoggedExercise>) {}
                override fun removeExercise(exercise: WorkoutLoggerLoggedExercise) {}
                override fun setEditable(editable: Boolean) {}
                override fun containsExercise(exercise: LoggedExerciseAccess): Boolean = false
            }
        }
    }

    interface Presenter {
        fun onViewReady()
        fun addExercise(exercise: LoggedExerciseAccess)
        fun addExercise(exercise: Exercise)
        fun detachView()
    }
}
