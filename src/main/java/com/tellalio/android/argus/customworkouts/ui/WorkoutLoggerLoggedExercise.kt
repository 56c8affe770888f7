/*
 * Pairs a logged exercise with the logger's own list of series rows and keeps the two in step.
 * addSeries and removeSeries change the exercise and the row list together. Equality and hashing
 * use only the exercise, so two instances with different series lists compare equal.
 */
package com.tellalio.android.argus.customworkouts.ui

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

data class WorkoutLoggerLoggedExercise(

  val exercise: LoggedExerciseAccess,
  val series: MutableList<WorkoutLoggerLoggedSeries>,
) {
  val name: String
    get() = exercise.name

  // Decided by the first series only
  fun hasFilledPreviousSeries(): Boolean {
    return series.firstOrNull()?.hasPreviousSeriesFilled() ?: false
  }

  fun isSeriesEmpty(): Boolean {
    // True when the row list is empty or when the exercise itself reports empty series.
    return series.isEmpty() || exercise.isSeriesEmpty()
  }

  /**
   * Clears the log flag both on the row objects and on the exercise's own series list, because
   * these are reached through separate collections.
   */
  fun turnOffLogForSeries() {
    for (loggerSeries in series) {
      loggerSeries.current.isLog = false
    }
    for (series in exercise.loggedSeries) {
      series.isLog = false
    }
  }

  fun addSeries(set: LoggedSeries) {
    exercise.addSeries(set)
    series.add(
      WorkoutLoggerLoggedSeries(
        exercise.id,
        exercise.type,
        set,
        null
      )
    )
  }

  fun removeSeries(set: LoggedSeries) {
    exercise.removeSeries(set)
    // Removes every row whose current series equals set, so duplicate rows are all dropped.
    series.removeAll { it.current == set }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as WorkoutLoggerLoggedExercise

    if (exercise != other.exercise) return false

    return true
  }

  override fun hashCode(): Int {
    return exercise.hashCode()
  }
}
