package com.tellalio.android.argus.fitnessbuddy.exercises

import android.content.Context
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise

/**
 * Creates exercises list items and names the category of favourite
 * exercises with the favorite category title.
 */
class FavoriteExercisesMapper(val context: Context) : ExercisesMapper(false, false) {

    /**
     * Favourite exercises share the localized favourite title, upper-cased. Others fall back to
     * the first letter of the name.
     */
    override fun createCategoryName(exercise: Exercise): String {
        return if (exercise.isFavourite) context.getString(R.string.favorite_exercise_category_title).toUpperCase() else super.createCategoryName(exercise)
    }
}
