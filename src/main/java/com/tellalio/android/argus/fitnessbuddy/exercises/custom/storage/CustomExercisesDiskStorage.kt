/*
 * Stores custom exercises in the local database and reads them back as a reactive stream. Saving
 * replaces all stored rows: the DAO is cleared, then the mapper turns the model into rows that are
 * inserted inside a transaction on the writable Storage database. Reading selects rows ordered by
 * name, capped by amount unless it equals INFITINTE_ITEMS. The rows are unmapped into one
 * CustomExercises value, which is emitted before the stream completes.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.transacted
import com.raizlabs.android.dbflow.config.FlowManager
import com.softwarehut.shrepository.domain.storage.ReactiveStorage
import com.softwarehut.shrepository.domain.storage.disk.DiskSaver
import io.reactivex.Observable
import io.reactivex.Single

/**
 * amount limits how many rows a read returns, and the default INFITINTE_ITEMS applies no limit.
 */
class CustomExercisesDiskStorage(
    private val exerciseDAO: CustomDBExerciseDAO = CustomDBExerciseDAO.Default(),
    private val mapper: CustomExercisesMapper = CustomExercisesMapper.Default(),
    private val amount: Int = INFITINTE_ITEMS
) : ReactiveStorage<CustomExercises> {

    companion object {
        val INFITINTE_ITEMS = -1
    }

    override fun diskSaver(): DiskSaver<CustomExercises> = object : DiskSaver<CustomExercises> {
        override fun save(id: String, data: CustomExercises) {
            val database = FlowManager.getWritableDatabase(Storage::class.java)
            // clear is called before the transaction starts, so the removal of old rows is not
            // part of the transacted insert.
            exerciseDAO.clear()
            database.transacted {
                val items = mapper.map(data)
                exerciseDAO.insertAll(items)
            }
        }
    }

    override fun readStream(id: String, type: Class<CustomExercises>): Observable<CustomExercises> {
        return Observable.fromPublisher { subscriber ->
            val data = CustomExercises()
            // For example, amount 5 uses the limited query, while -1 uses the query without a
            // limit.
            val result = if (amount == INFITINTE_ITEMS) {
                exerciseDAO.selectAllOrderByName()
            } else {
                exerciseDAO.selectAllOrderByName(amount)
            }
            // An empty result still emits a new, empty CustomExercises, so each subscriber
            // receives one value.
            if (result.isEmpty()) {
                subscriber.onNext(data)
                subscriber.onComplete()
            } else {
                data.data = mapper.unmap(result)
                subscriber.onNext(data)
                subscriber.onComplete()
            }
        }
    }

    override fun changes(id: String): Observable<CustomExercises> {
        TODO()
    }

    override fun exists(id: String): Single<Boolean> {
        TODO()
    }

}
