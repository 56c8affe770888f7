package com.tellalio.android.argus.dataSource

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilter
import io.reactivex.Completable
import io.reactivex.Single
import java.io.IOException

/**
 * The exercise catalogue: seeding from the bundled JSON, queries by filters, favourites, recents
 * and the user's state of each exercise. With premium false only free exercises are returned.
 */
interface ExercisesDataSource {

    fun removeAll()

    fun selectById(id: Long): Exercise?

    fun selectFavorites(isFavorite: Boolean = true, premium: Boolean): List<Exercise>

    fun selectExercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean): List<Exercise>

    fun selectFavoriteExercisesByFilters(filters: List<ExerciseFilter>, isFavorite: Boolean = true, premium: Boolean): List<Exercise>

    fun selectRecentExercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean): Single<List<Exercise>>

    fun selectAll(): List<Exercise>

    fun insertAll(exercises: List<Exercise>)

    /** Deletes custom exercises and workouts and resets favourites and log counts. */
    fun clear()

    fun update(exercise: Exercise)

    fun logExerciseUsage(exerciseId: Long): Completable

    fun favoriteExercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean): Single<List<Exercise>>

    fun exercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean): Single<List<Exercise>>

    @Throws(IOException::class)
    fun initJsonExercises()
}
