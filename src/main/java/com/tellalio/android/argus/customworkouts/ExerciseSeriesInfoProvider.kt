package com.tellalio.android.argus.customworkouts

import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

/**
 * A short description of an exercise's series for the workout preview.
 */
interface ExerciseSeriesInfoProvider {
    fun provideInfo(exercise: LoggedExerciseAccess): String
}
