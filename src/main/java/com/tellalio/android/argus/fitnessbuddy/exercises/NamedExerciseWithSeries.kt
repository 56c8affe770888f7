package com.tellalio.android.argus.fitnessbuddy.exercises

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries

/**
 * An exercise by name and type code together with its series, as the logger and Google Fit see
 * it.
 */
interface NamedExerciseWithSeries {

    val name: String

    /** One of the LoggedExerciseAccess.TYPE_* codes. */
    val type: Int

    val loggedSeries: List<LoggedSeries>

    fun addEmptySeries()

    fun addSeries(series: LoggedSeries)

    fun addAllSeries(series: List<LoggedSeries>)

    fun isSeriesEmpty(): Boolean

    fun countSeries(): Int

    fun removeSeries(item: LoggedSeries)

    fun clearSeries()
}
