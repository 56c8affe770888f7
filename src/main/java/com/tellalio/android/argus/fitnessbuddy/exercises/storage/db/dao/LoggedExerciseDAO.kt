/*
 * Persists logged exercises together with their series and reads them back. A write goes from the
 * exercise list into fillSeries, which stamps each series with its exercise id and saves it one by
 * one through LoggedSeriesDAO, and then into a batch save of the exercises. A read by id refills
 * each exercise's series from the database before returning it.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise_Table
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.kotlinextensions.where
import com.raizlabs.android.dbflow.sql.language.SQLite

interface LoggedExerciseDAO {
    fun updateOrInsert(exercise: LoggedExercise)

    fun updateOrInsert(exercises: List<LoggedExercise>)

    fun getAll(): List<LoggedExercise>

    fun selectAllById(ids: List<String>): List<LoggedExercise>

    class Default : LoggedExerciseDAO {
        // Returns rows as stored, without calling getAndFillSeriesFromDB as selectAllById does.
        override fun getAll(): List<LoggedExercise> = (SQLite.select() from LoggedExercise::class).queryList()

        override fun selectAllById(ids: List<String>): List<LoggedExercise> {
            // Matches rows whose id is in the given list; apply hands back the same list after
            // each exercise has loaded its series.
            return (SQLite.select() from LoggedExercise::class where LoggedExercise_Table.id.`in`(ids)).queryList().apply {
                forEach { it.getAndFillSeriesFromDB() }
            }
        }

        override fun updateOrInsert(exercise: LoggedExercise) {
            // Wraps the single exercise so it takes the same series-first path as the list
            // version.
            updateOrInsert(listOf(exercise))
        }

        override fun updateOrInsert(exercises: List<LoggedExercise>) {
            val adapter = FlowManager.getModelAdapter(LoggedExercise::class.java)
            // Series are written before the exercises, each carrying the id its exercise holds at
            // this point.
            fillSeries(exercises)
            adapter.saveAll(exercises)
        }

        private fun fillSeries(exercises: List<LoggedExercise>) {
            val loggedSeriesDAO = LoggedSeriesDAO.Default()
            exercises.forEach { exercise ->
                exercise.loggedSeries.forEach { loggedSeries ->
                    loggedSeries.loggedExerciseId = exercise.id
                    // Saves series one at a time through the single-item path rather than the
                    // batch saveAll of LoggedSeriesDAO.
                    loggedSeriesDAO.updateOrInsert(loggedSeries)
                }
            }
        }
    }
}
