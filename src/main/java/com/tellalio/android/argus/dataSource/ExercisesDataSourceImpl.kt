/*
 * Backs ExercisesDataSource with a fixed ExerciseDAO.Default for database work and an
 * ExercisesJsonSource for the bundled exercise list. Most queries delegate straight to the DAO and
 * run on the calling thread. The recent, favorite and plain filter queries, and usage logging, are
 * wrapped in Single or Completable, so their work happens only when subscribed. initJsonExercises
 * seeds the table once, guarded by a SharedPreferencesHelper flag, and clear resets user data
 * without dropping the exercise catalogue.
 */
package com.tellalio.android.argus.dataSource

import android.content.res.AssetManager

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.ExerciseStorageFillerImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise_Table
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.json.ExercisesJsonSource
import com.tellalio.android.argus.settings.SharedPreferencesHelper
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite

import io.reactivex.Completable
import io.reactivex.Single

import java.io.IOException

class ExercisesDataSourceImpl @JvmOverloads constructor(
        private val assets: AssetManager,
        private val exercisesJsonSource: ExercisesJsonSource = ExercisesJsonSource.Default(assets)
) : ExercisesDataSource {

    private val dao: ExerciseDAO = ExerciseDAO.Default()

    /**
     * Unlike clear, this removes the exercise rows themselves along with the DAO's cache.
     */
    override fun removeAll() {
        dao.clear()
    }

    override fun selectById(id: Long) = dao.selectById(id)

    override fun selectFavorites(isFavorite: Boolean, premium: Boolean) = dao.selectFavorites(isFavorite, premium)

    override fun selectExercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean) =
            dao.selectExercisesByFilters(filters, premium)


    override fun selectFavoriteExercisesByFilters(filters: List<ExerciseFilter>, isFavorite: Boolean, premium: Boolean) =
            dao.selectFavoriteExercisesByFilters(filters, isFavorite, premium)

    override fun selectRecentExercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean) =
            Single.fromCallable { dao.selectRecentExercisesByFilters(filters, premium) }

    override fun selectAll() = dao.selectAll()

    override fun insertAll(exercises: List<Exercise>) = dao.insertAll(exercises)

    /**
     * Deletes custom exercises and workout details outright, then resets the favorite flag and log
     * count on every Exercise row while keeping the rows themselves.
     */
    override fun clear() {
        Delete.table(CustomDBExercise::class.java)
        Delete.table(WorkoutDetailsDataModel::class.java)



        SQLite.update(Exercise::class.java)
                .set(Exercise_Table.isFavourite.eq(false))
                .execute()
        SQLite.update(Exercise::class.java)
                .set(Exercise_Table.logCount.eq(0))
                .execute()
    }

    override fun update(exercise: Exercise) = dao.update(exercise)
    /**
     * Nothing is read or written until subscription. If no exercise has this id, the chain stops
     * at selectById's null and the Completable still completes. For example, a row with logCount 4
     * is saved with 5 and the current time.
     */
    override fun logExerciseUsage(exerciseId: Long) =
            Completable.fromAction {
                dao.selectById(exerciseId)?.apply {
                    logCount += 1
                    lastLogTimestamp = System.currentTimeMillis()
                }?.let { dao.update(it) }
            }

    /**
     * isFavorite is omitted here, so the DAO's default of true applies.
     */
    override fun favoriteExercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean) =
            Single.fromCallable { dao.selectFavoriteExercisesByFilters(filters, premium = premium) }

    override fun exercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean) =
            Single.fromCallable { dao.selectExercisesByFilters(filters, premium) }

    // Fills the exercise storage from the bundled JSON only once.
    @Throws(IOException::class)
    override fun initJsonExercises() {
        // The flag is set only after fill returns, so if reading the JSON throws an IOException,
        // the next call tries again.
        if (SharedPreferencesHelper.hasFilledExercises()) return

        val json = exercisesJsonSource.json
        ExerciseStorageFillerImpl(this).fill(json)

        SharedPreferencesHelper.setHasFilledExercises(true)
    }

}
