/*
 * Logs a workout and links its sets, and answers which sets were logged most recently for given
 * exercises. updateOrInsert marks the workout logged, stamps it, saves it, then builds one
 * LoggedWorkout_LoggedSet per set and passes it to the join DAO, which saves the set and the join
 * row; getNewestLoggedSets is delegated to that DAO.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout_LoggedSet

interface LoggedWorkoutDAO {
    fun updateOrInsert(workout: LoggedWorkout)

    fun getNewestLoggedSets(exerciseIds: List<String>): List<LoggedSet>

    class Default : LoggedWorkoutDAO {
        // Passing this keeps the join DAO's default argument from building a new
        // LoggedWorkoutDAO.Default, which would build another join DAO in turn without end.
        private val loggedWorkoutLoggedSetDAO = LoggedWorkoutLoggedSetDAO.Default(this)
        override fun updateOrInsert(workout: LoggedWorkout) {
            workout.apply {
                isLogged = true
                // This timestamp is what getNewestLoggedSets orders workouts by, newest first.
                logTimestamp = System.currentTimeMillis()
                save()
            }
            updateManyToMany(workout)
        }

        private fun updateManyToMany(workout: LoggedWorkout) {
            workout.loggedSets.forEach {
                it.loggedWorkoutId = workout.id
                val loggedWorkout_loggedSet = LoggedWorkout_LoggedSet().apply {
                    loggedSet = it
                    loggedWorkout = workout
                }
                // updateWorkout = false stops the join DAO from calling updateOrInsert on this
                // workout again, which would re-save it and loop back here; the set itself is
                // still saved since updateSet keeps its default of true.
                loggedWorkoutLoggedSetDAO.updateOrInsert(loggedWorkout_loggedSet, updateWorkout = false)
            }
        }

        override fun getNewestLoggedSets(exerciseIds: List<String>): List<LoggedSet> {
            return (loggedWorkoutLoggedSetDAO.getNewestLoggedSets(exerciseIds))
        }
    }
}
