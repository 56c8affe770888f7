package com.tellalio.android.argus.customworkouts

import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

/**
 * Reads the exercises of a custom workout, with their planned sets, for the logger and preview.
 */
interface WorkoutReader {

    /** For workouts of the current format (min compatible version 1 or above). */
    fun readExercises(workout: WorkoutDetailsDataModel): List<LoggedExerciseAccess>

    /** For workouts saved before versions existed. */
    fun readLegacyWorkoutExercise(workout: WorkoutDetailsDataModel): List<LoggedExerciseAccess>
}
