/*
 * Builds a remote image address by placing the exercise name before a fixed suffix.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff

object ExerciseImageUrlGenerator {
    fun buildImageUrl(exerciseName: String) = "http://static.workout-images.example/app_images/img_v5.0/$exerciseName-a.jpg"
}
