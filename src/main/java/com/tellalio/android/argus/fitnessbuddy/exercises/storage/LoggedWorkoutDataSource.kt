/*
 * Reads and writes logged workouts through LoggedWorkoutDAO, wrapping each call in an Rx type so
 * nothing runs until subscription. Saving goes through transacted. Reading the newest sets instead
 * brackets the DAO query with begin and end transaction on the writable database by hand, then
 * reports the list or the error to the subscriber.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.transacted
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.LoggedWorkoutDAO
import com.raizlabs.android.dbflow.config.FlowManager
import io.reactivex.Completable
import io.reactivex.Single

interface LoggedWorkoutDataSource {

    fun updateOrInsert(workout: LoggedWorkout): Completable

    fun getNewestLoggedSets(exerciseIds: List<String>): Single<List<LoggedSet>>

    class Default : LoggedWorkoutDataSource {

        private val dao: LoggedWorkoutDAO = LoggedWorkoutDAO.Default()

        override fun updateOrInsert(workout: LoggedWorkout): Completable {
            // The DAO write runs again on each subscription, on the thread the caller subscribes
            // on.
            return Completable.fromAction {
                val writableDatabase = FlowManager.getWritableDatabase(Storage::class.java)
                writableDatabase.transacted {
                    dao.updateOrInsert(workout)
                }
                println(" ")
            }
        }

        override fun getNewestLoggedSets(exerciseIds: List<String>): Single<List<LoggedSet>> {
            // The publisher emits exactly one list and then completes, or signals onError. On both
            // paths endTransaction is called before the subscriber is notified.
            return Single.fromPublisher {
                val database = FlowManager.getDatabase(Storage::class.java)
                val writableDatabase = database.writableDatabase
                writableDatabase.beginTransaction()
                val sets = try {
                    dao.getNewestLoggedSets(exerciseIds)
                } catch (e: Throwable) {
                    writableDatabase.endTransaction()
                    it.onError(e)
                    // Leaves the lambda so that onNext and onComplete are never sent after the
                    // error.
                    return@fromPublisher
                }
                writableDatabase.endTransaction()
                it.onNext(sets)
                it.onComplete()
            }
        }
    }
}
