/*
 * Holds a logged set and loads its series lazily through LoggedSet_LoggedSeries link rows.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.BaseModel

/**
 * Database model of a logged set and its series.
 */
class LoggedSet : BaseModel() {

    var id: Long? = null

    var loggedExerciseId: String? = null

    var loggedWorkoutId: Long? = null

    var series: List<LoggedSeries> = ArrayList()

    /**
     * Queries the link rows whose loggedSet_id equals id and maps each one to its series, but only
     * while the list is empty. The result then replaces the list.
     */
    fun getAndFillSeriesFromDB() : List<LoggedSeries> {

        if (series.isEmpty()) {
            series = SQLite.select().from(LoggedSet_LoggedSeries::class.java)
                .where(LoggedSet_LoggedSeries_Table.loggedSet_id.eq(id))
                .queryList()
                .map { it.loggedSeries }
                .toMutableList()
        }
        return series
    }

    override fun toString(): String {
        return "LoggedSet(series=$series)"
    }
}
