package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout
import io.reactivex.Single

/**
 * Turns a plan workout into a playable video workout, downloading the videos and music it needs.
 */
interface PrepareVideoWorkoutUseCase {
    fun prepare(workout: DailyWorkout, warmup: Boolean, audioTrackNames: List<String>): Single<VideoWorkout>
}
