/*
 * Saves a logged set and links each of its series to it. The set row is saved first, then every
 * series gets the set's id and is paired with the set in a LoggedSet_LoggedSeries join object
 * handed to LoggedSetLoggedSeriesDAO.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet_LoggedSeries

interface LoggedSetDAO {
    fun updateOrInsert(item: LoggedSet)

    class Default : LoggedSetDAO {
        // Receives this DAO so the join DAO works with this same instance.
        val loggedSetLoggedSeriesDAO = LoggedSetLoggedSeriesDAO.Default(this)

        override fun updateOrInsert(item: LoggedSet) {
            // The set row is written before any series or join row is handled.
            item.save()
            item.series.forEach { series ->
                series.loggedSetId = item.id
                val loggedSet_logSeries = LoggedSet_LoggedSeries().apply {
                    this.loggedSeries = series
                    this.loggedSet = item
                }
                loggedSetLoggedSeriesDAO.updateOrInsert(loggedSet_logSeries, false)
            }
        }
    }
}
