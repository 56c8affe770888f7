package com.tellalio.android.argus.googlefit

import com.tellalio.android.argus.fitnessbuddy.exercises.NamedExerciseWithSeries

/** Maps a logged exercise to a Google Fit workout exercise name; "" when Google Fit has none for it. */
interface GoogleFitExerciseMapper {
    fun map(exercise: NamedExerciseWithSeries): String

    fun canBeMapped(exercise: NamedExerciseWithSeries): Boolean
}
