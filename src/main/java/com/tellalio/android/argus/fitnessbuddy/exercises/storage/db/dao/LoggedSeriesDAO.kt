/*
 * Saves logged series through DBFlow, either as a batch via the model adapter or one model at a
 * time via its own save().
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.raizlabs.android.dbflow.config.FlowManager

interface LoggedSeriesDAO {
    fun updateOrInsert(series: List<LoggedSeries>)

    fun updateOrInsert(it: LoggedSeries)

    class Default : LoggedSeriesDAO {
        override fun updateOrInsert(series: List<LoggedSeries>) {
            val adapter = FlowManager.getModelAdapter(LoggedSeries::class.java)
            // saveAll inserts or updates each series of the list in one adapter call.
            adapter.saveAll(series)
        }

        override fun updateOrInsert(it: LoggedSeries) {
            // DBFlow's save() updates the row if it exists and inserts it otherwise.
            it.save()
        }
    }
}
