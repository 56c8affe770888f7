package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

/**
 * Turns a list of filters into the matching rows.
 */
interface ExercisesFilterer<T> {
    fun filter(filters: List<ExerciseFilter>): List<T>
}
