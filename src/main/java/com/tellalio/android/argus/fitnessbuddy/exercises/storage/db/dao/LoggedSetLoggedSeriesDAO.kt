package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet_LoggedSeries

/**
 * Writes the join rows linking a logged set to its series.
 */
interface LoggedSetLoggedSeriesDAO {

    fun updateOrInsert(item: LoggedSet_LoggedSeries, updateSet: Boolean = true, updateSeries: Boolean = true)

    class Default(private val setDAO: LoggedSetDAO = LoggedSetDAO.Default()) : LoggedSetLoggedSeriesDAO {
        private val seriesDAO = LoggedSeriesDAO.Default()

        override fun updateOrInsert(item: LoggedSet_LoggedSeries, updateSet: Boolean, updateSeries: Boolean) {
            // Order is set, then series, then the join row, so the row gets both ids.
            if (updateSet)
                setDAO.updateOrInsert(item.loggedSet)

            if (updateSeries)
                seriesDAO.updateOrInsert(item.loggedSeries)

            item.save()
        }
    }
}
