package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

/**
 * A list that can hand out the exercises it shows, in order.
 */
interface ExercisesProvider {
    fun provideExercises(): List<LoggedExerciseAccess>
}
