/*
 * Holds one workout log entry and its sets, loading the sets and their series from the join table
 * on demand and building new sets from copies of series given per exercise id. Sets live only in
 * memory until loaded or added, and hasSets reflects just that list.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.BaseModel

class LoggedWorkout : BaseModel() {
    var id: Long? = null
    var isLogged: Boolean = false
    var logTimestamp: Long? = null
    var loggedSets: MutableList<LoggedSet> = mutableListOf()

    val hasSets get() = loggedSets.isNotEmpty()

    fun getAndFillSetsFromDB(): List<LoggedSet> {
        // The query runs only while the list is empty, so sets already added in memory are never
        // merged with stored ones, and a workout with no stored sets queries again on every call.
        if (loggedSets.isEmpty()) {
            loggedSets = SQLite.select()
                    .from(LoggedWorkout_LoggedSet::class.java)
                    .where(LoggedWorkout_LoggedSet_Table.loggedWorkout_id.eq(id))
                    .queryList()
                    .map { it.loggedSet }
                    .toMutableList()

            loggedSets.forEach { it.getAndFillSeriesFromDB() }
        }
        return loggedSets
    }

    override fun toString(): String {
        return "LoggedWorkout(logTimestamp=$logTimestamp, loggedSets=$loggedSets)"
    }

    fun addSets(exercises: List<LoggedExerciseAccess>) {
        exercises.forEach { addSet(it.id, it.loggedSeries) }
    }

    fun addSets(exerciseIdSeries: HashMap<String, List<LoggedSeries>>) {
        exerciseIdSeries.forEach { (id, series) -> addSet(id, series) }
    }

    private fun addSet(exerciseId: String, series: List<LoggedSeries>) {
        val set = LoggedSet()
        set.loggedExerciseId = exerciseId
        val seriesCopy = series.map { LoggedSeries(it) }
        set.series = seriesCopy.toMutableList()
        // Copies are stored as new rows, so they must not keep the original database ids
        set.series.forEach { it.dbId = null }
        loggedSets.add(set)
    }
}
