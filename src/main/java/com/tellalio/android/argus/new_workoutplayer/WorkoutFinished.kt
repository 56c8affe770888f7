/*
 * Immutable value class wrapping one CheckIn that may be null.
 */
package com.tellalio.android.argus.new_workoutplayer

import com.tellalio.android.argus.api.model.CheckIn

data class WorkoutFinished(val checkin: CheckIn?)
