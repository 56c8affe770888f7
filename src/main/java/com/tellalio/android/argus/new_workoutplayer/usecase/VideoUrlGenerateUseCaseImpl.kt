/*
 * Builds the 1080p video URL for an exercise from the API server, its name and an "_ASN" suffix
 * used only for ASN exercises not flagged WHT.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.core.BuildConfig

class VideoUrlGenerateUseCaseImpl : VideoUrlGenerateUseCase {
    override fun generateUrl(exercise: com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise): String {
        val type = when {
            exercise.isWht -> ""
            exercise.isAsn -> "_ASN"
            else -> ""
        }
        return "${BuildConfig.API_SERVER}assets/fb/workout_plans_v2_videos/1080p/${exercise.name}$type.mp4"
    }
}
