package com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises
import com.softwarehut.shrepository.domain.repository.SourcedRepository
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The user's custom exercises: kept in the local database and synced from the server.
 */
class CustomExercisesRepository(
    private val repository: SourcedRepository<CustomExercises> =
        SourcedRepository(CustomExercisesDiskStorage(), CustomExercisesNetworkStorage())
) {

    /**
     * Syncs from the server when the repository has one, then reads the stored exercises. A
     * failed sync still answers with what is stored.
     */
    fun restore(): Single<CustomExercises> = repository.restore(ID, CustomExercises::class.java)

    /**
     * Replaces the stored exercises with the server's list and emits it.
     */
    fun sync(): Observable<CustomExercises> = repository.sync(ID)

    companion object {
        const val ID = "custom_exercises"
    }
}
