/*
 * Contract that turns a database exercise into its ordered list of video playback segments.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.new_workoutplayer.VideoSegment

interface ReadPlaybackUseCase {
    fun read(exercise: com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise): List<VideoSegment>
}
