/*
 * Describes a parcelable exercise entry with its series, notes, image and logged flags, plus the
 * integer type codes and a filter that keeps exercises with logged series.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model

import android.os.Parcelable
import com.tellalio.android.argus.fitnessbuddy.exercises.NamedExerciseWithSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries

interface LoggedExerciseAccess: NamedExerciseWithSeries, Parcelable {

  fun addAndFillSeries(series: LoggedSeries)

  override var type: Int

  val exerciseType: String

  val rest: Long?

  val reps: Int?

  var notes: String

  val id: String

  var exercise_remoteid: String?

  override val name: String

  var imgUrl: String?

  val isCustom: Boolean
  var isLogged: Boolean

  companion object {
    /**
     * The codes are not in numeric order: TYPE_WEIGHT_DURATION is 2 and TYPE_DURATION is 3, and
     * TYPE_SETS jumps to 33.
     */
    const val TYPE_WEIGHT_REPETITION = 0
    const val TYPE_REPETITION = 1
    const val TYPE_DURATION = 3
    const val TYPE_WEIGHT_DURATION = 2
    const val TYPE_WEIGHT = 4
    const val TYPE_AVG_HR = 5
    const val TYPE_CALORIES = 6
    const val TYPE_DISTANCE = 7
    const val TYPE_ELEVATION = 9
    const val TYPE_INCLINE = 10
    const val TYPE_JUMPS = 11
    const val TYPE_LAPS = 12
    const val TYPE_RESISTANCE = 13
    const val TYPE_SETS = 33
    const val TYPE_SPEED = 14
    const val TYPE_STEPS = 15

    /**
     * This set covers every code above except 0 to 4, the weight, repetition, duration and
     * weight-only types.
     */
    val IGNORED_TYPES = setOf(TYPE_DISTANCE, TYPE_AVG_HR, TYPE_CALORIES, TYPE_ELEVATION, TYPE_INCLINE, TYPE_JUMPS, TYPE_LAPS, TYPE_RESISTANCE, TYPE_SETS, TYPE_SPEED, TYPE_STEPS)

    /**
     * Keeps an exercise only if at least one of its loggedSeries has isLog set; exercises with an
     * empty series list are dropped, and order is kept.
     */
    fun List<LoggedExerciseAccess>.justWithLoggedSeries(): List<LoggedExerciseAccess> =
        filter { exercise -> exercise.loggedSeries.any { s -> s.isLog } }
  }
}
