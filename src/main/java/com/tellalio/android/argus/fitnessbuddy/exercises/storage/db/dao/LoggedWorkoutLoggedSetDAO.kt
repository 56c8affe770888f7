/*
 * Saves workout-to-set join rows and finds the newest logged sets per exercise. updateOrInsert can
 * cascade into saving the set and the workout before writing the join row, with flags that callers
 * turn off to avoid re-entry. getNewestLoggedSets loads every workout newest first, fills their
 * sets, and keeps, for each requested exercise, only the sets from the newest workout that has
 * any.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout_LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout_Table
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.kotlinextensions.orderBy
import com.raizlabs.android.dbflow.sql.language.SQLite

interface LoggedWorkoutLoggedSetDAO {

    fun updateOrInsert(item: LoggedWorkout_LoggedSet, updateSet: Boolean = true, updateWorkout: Boolean = true)

    fun getNewestLoggedSets(exerciseIds: List<String>): List<LoggedSet>

    /**
     * The workout DAO defaults to a fresh instance; LoggedWorkoutDAO.Default passes itself
     * instead.
     */
    class Default(private val workoutDAO: LoggedWorkoutDAO = LoggedWorkoutDAO.Default()) : LoggedWorkoutLoggedSetDAO {
        private val loggedSetDAO = LoggedSetDAO.Default()

        override fun getNewestLoggedSets(exerciseIds: List<String>): List<LoggedSet> {
            // All workouts are loaded and have their sets filled, however few exercise ids are
            // asked for.
            return (SQLite.select() from LoggedWorkout::class orderBy LoggedWorkout_Table.logTimestamp.desc())
                .queryList()
                .apply { forEach { workout -> workout.getAndFillSetsFromDB() } }
                .run {
                    // A copy, so removing answered ids leaves the caller's list untouched.
                    val exerciseIdsCopy = exerciseIds.toMutableList()
                    // mutableSetOf keeps insertion order, so the result lists sets from newer
                    // workouts first.
                    val logSets = mutableSetOf<LoggedSet>()
                    forEach { workout ->
                        if (exerciseIdsCopy.isEmpty()) return@forEach
                        val sets = workout.getLoggedSetsFrom(exerciseIdsCopy)
                        logSets.addAll(sets)
                        // Ids found here are dropped so older workouts add nothing for them.
                        // Example: asking for A and B, the newest workout holds sets for A only,
                        // so all its A sets are taken and only B is searched in the next workout,
                        // whose A sets are ignored.
                        exerciseIdsCopy.removeAll(sets.map { it.loggedExerciseId })
                        logSets.addAll(sets)
                    }
                    logSets.toList()
                }
        }

        private fun LoggedWorkout.getLoggedSetsFrom(exerciseIds: MutableList<String>): List<LoggedSet> {
            // Keeps every set of this workout whose exercise id is still pending, so several sets
            // for one exercise all come back.
            return loggedSets.filter { exerciseIds.contains(it.loggedExerciseId) }
        }

        override fun updateOrInsert(item: LoggedWorkout_LoggedSet, updateSet: Boolean, updateWorkout: Boolean) {
            // The order is set, then workout, then the join row, so both ends are written before
            // the link.
            if (updateSet)
                loggedSetDAO.updateOrInsert(item.loggedSet)

            if (updateWorkout)
                workoutDAO.updateOrInsert(item.loggedWorkout)

            item.save()
        }
    }
}
