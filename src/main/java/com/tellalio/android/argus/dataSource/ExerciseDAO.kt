/*
 * Reads and writes Exercise rows through DBFlow for the exercise data source. The Default
 * implementation builds queries directly for lookups by id, favorites and unfiltered reads. The
 * three filter-based selections instead hand the filter list and a premium flag to a filterer
 * object, passing the DAO itself as the ExercisesSelector that the filterer queries through.
 * Inserts, updates and cache clearing go through the model adapter that FlowManager returns for
 * Exercise.
 */
package com.tellalio.android.argus.dataSource

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilter
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise_Table
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExercisesDBFilterer
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExercisesSelector
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.FavoriteExercisesDBFilterer
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.RecentExercisesDBFilterer
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLite

/**
 * Contract used by ExercisesDataSourceImpl; the default arguments on the favorite methods let
 * callers omit isFavorite and get true.
 */
interface ExerciseDAO {
    fun insertAll(exercises: List<Exercise>)
    fun select(operatorGroup: OperatorGroup): List<Exercise>
    fun selectById(id: Long): Exercise?
    fun selectAll(): List<Exercise>
    fun selectExercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean): List<Exercise>
    fun selectFavoriteExercisesByFilters(filters: List<ExerciseFilter>, isFavorite: Boolean = true, premium: Boolean): List<Exercise>
    fun selectRecentExercisesByFilters(filters: List<ExerciseFilter>, premium: Boolean): List<Exercise>
    fun selectFavorites(isFavorite: Boolean = true, premium: Boolean): List<Exercise>
    fun clear()

    fun update(exercise: Exercise)

    /**
     * Also acts as the ExercisesSelector handed to each filterer, so filtered queries reach the
     * database through this same instance.
     */
    class Default : ExerciseDAO, ExercisesSelector {

        // ExercisesSelector entry point: applies the caller's condition group and caps the number
        // of returned rows at limit.
        override fun selectWithLimit(operatorGroup: OperatorGroup, limit: Int): List<Exercise> {
            return (SQLite.select().from(Exercise::class).where(operatorGroup).limit(limit)).queryList()
        }

        // querySingle yields null when no row has this id, and logExerciseUsage relies on that
        // null to skip its update.
        override fun selectById(id: Long): Exercise? =
            SQLite.select().from(Exercise::class).where(Exercise_Table.id.eq(id)).querySingle()

        // Matches premium exactly rather than as an upper bound, so premium=false returns only
        // non-premium favorites. Rows flagged isMainExclude are dropped in every case.
        override fun selectFavorites(isFavorite: Boolean, premium: Boolean): List<Exercise> {

            return (SQLite.select().from(Exercise::class).where(Exercise_Table.isFavourite.eq(isFavorite))
                .and(Exercise_Table.isMainExclude.eq(false))
                .and(Exercise_Table.isPremium.eq(premium)))
                .queryList()
        }

        override fun selectFavoriteExercisesByFilters(
            filters: List<ExerciseFilter>,
            isFavorite: Boolean,
            premium: Boolean
        ): List<Exercise> {
            return FavoriteExercisesDBFilterer(this as ExercisesSelector, premium).filter(filters)
        }

        override fun selectRecentExercisesByFilters(
            filters: List<ExerciseFilter>,
            premium: Boolean
        ): List<Exercise> {
            return RecentExercisesDBFilterer(this as ExercisesSelector, premium).filter(filters)
        }

        override fun select(operatorGroup: OperatorGroup): List<Exercise> {
            return (SQLite.select().from(Exercise::class).where(operatorGroup)).queryList()
        }

        override fun selectAll(): List<Exercise> {
            return (SQLite.select().from(Exercise::class)).queryList()
        }

        override fun selectExercisesByFilters(
            filters: List<ExerciseFilter>,
            premium: Boolean
        ): List<Exercise> {
            return ExercisesDBFilterer(this as ExercisesSelector, premium = premium).filter(filters)
        }

        override fun insertAll(exercises: List<Exercise>) {
            FlowManager.getModelAdapter(Exercise::class.java).insertAll(exercises)
        }

        // Deletes every Exercise row first, then empties the adapter's model cache so that later
        // lookups cannot hand back cached instances of rows that no longer exist.
        override fun clear() {
            Delete.table(Exercise::class.java)
            FlowManager.getModelAdapter(Exercise::class.java).modelCache.clear()
        }

        override fun update(exercise: Exercise) {

            FlowManager.getModelAdapter(Exercise::class.java).update(exercise)
        }
    }
}
