/*
 * Holds one workout card's name, description, image resource and premium flag.
 */
package com.tellalio.android.argus.workouts

data class WorkoutCategoriesModel(
    var workoutName: String, var detailedDescription: String, var drawable: Int = 0, val isPremium: Boolean
)
