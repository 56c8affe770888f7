package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.new_workoutplayer.model.DailyWorkout

/**
 * Builds the workout check-in of a played plan workout.
 */
interface CreateVideoWorkoutCheckinUseCase {
    /** [workoutStart] is when playing began, in milliseconds. */
    fun create(dailyWorkout: DailyWorkout, workoutStart: Long): CheckIn
}
