/*
 * Defines the integer view types of the exercise list rows, with a source-only annotation that
 * lets lint check that an Int is one of the five constants.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list

import androidx.annotation.IntDef

/**
 * The view types of the exercise list rows.
 */
class ExerciseItemViewType {

    @IntDef(CREATE_EXERCISE, CATEGORY_NAME, EXERCISE_GROUP, NESTED_EXERCISE, EXERCISE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Type

    companion object {
        const val CREATE_EXERCISE = 0
        const val CATEGORY_NAME = 1
        const val EXERCISE_GROUP = 2
        const val NESTED_EXERCISE = 3
        const val EXERCISE = 4
    }
}
