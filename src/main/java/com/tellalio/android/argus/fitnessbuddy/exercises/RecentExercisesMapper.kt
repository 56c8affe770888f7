package com.tellalio.android.argus.fitnessbuddy.exercises

import android.content.Context
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise

/**
 * Creates exercises list items and names the category of logged
 * exercises with the recent category title.
 */
class RecentExercisesMapper(val context: Context) : ExercisesMapper(false, false) {

    /**
     * Any exercise logged at least once goes under the recent title, upper-cased. Others use the
     * first letter.
     */
    override fun createCategoryName(exercise: Exercise): String {
        return if (exercise.logCount > 0) context.getString(R.string.recent_exercise_category_title).toUpperCase() else super.createCategoryName(exercise)
    }
}
