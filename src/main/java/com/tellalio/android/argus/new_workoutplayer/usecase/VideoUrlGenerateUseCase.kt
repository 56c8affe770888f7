package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise

/**
 * The address of an exercise's video.
 */
interface VideoUrlGenerateUseCase {
    fun generateUrl(exercise: Exercise): String
}
