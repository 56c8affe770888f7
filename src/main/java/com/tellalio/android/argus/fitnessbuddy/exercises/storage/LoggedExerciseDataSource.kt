/*
 * Persists logged exercises. Each item is stamped as logged with the current time and then written
 * through the DAO's updateOrInsert inside a transacted block. All of this is deferred until the
 * returned Completable is subscribed.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.transacted
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.LoggedExerciseDAO
import com.raizlabs.android.dbflow.config.FlowManager
import io.reactivex.Completable

interface LoggedExerciseDataSource {

    fun updateOrInsert(exercises: List<LoggedExercise>): Completable

    class Default : LoggedExerciseDataSource {

        private val dao: LoggedExerciseDAO = LoggedExerciseDAO.Default()

        override fun updateOrInsert(exercises: List<LoggedExercise>): Completable {
            return Completable.fromAction {
                val writableDatabase = FlowManager.getWritableDatabase(Storage::class.java)
                // Mutates the caller's objects. Each item reads System.currentTimeMillis()
                // separately, so stamps in one batch can differ, and every new subscription
                // restamps them.
                exercises.forEach {
                    it.isLogged = true
                    it.logTimeStamp = System.currentTimeMillis()
                }
                writableDatabase.transacted {
                    dao.updateOrInsert(exercises)
                }
            }
        }
    }
}
