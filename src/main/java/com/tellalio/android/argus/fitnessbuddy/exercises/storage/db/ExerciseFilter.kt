package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

/**
 * One filter of the exercise list: a [category] from [ExerciseFilterCategories] and the [name]
 * to match in it.
 */
interface ExerciseFilter {
    val name: String
    val category: String

    /** The length of the filter text. */
    val length: Int

    fun isEmpty(): Boolean
}
