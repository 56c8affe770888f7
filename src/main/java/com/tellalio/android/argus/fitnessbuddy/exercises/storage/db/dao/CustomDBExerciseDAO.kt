/*
 * Defines and implements reads and writes on the custom exercise table through DBFlow. Private
 * helpers build an unexecuted Where clause that public methods finish with an optional limit and a
 * query. Filtered selection hands this DAO to CustomDBExercisesFilterer, which calls back into it.
 * Favourite and recent lists build their own AND groups, adding a name match for each SEARCH
 * filter. Usage logging raises the counters and timestamp that the recent query reads.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise_Table
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercisesFilterer
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilter
import com.raizlabs.android.dbflow.annotation.Collate
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.Operator
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.OrderBy
import com.raizlabs.android.dbflow.sql.language.SQLOperator
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.Where

import io.reactivex.Completable

interface CustomDBExerciseDAO {
    fun select(operatorGroup: OperatorGroup): List<CustomDBExercise>
    fun select(operatorGroup: OperatorGroup, amount: Int): List<CustomDBExercise>
    fun selectAllOrderByName(amount: Int): List<CustomDBExercise>
    fun selectAllOrderByName(): List<CustomDBExercise>
    fun selectExercisesByFilters(filters: List<ExerciseFilter>): List<CustomDBExercise>
    fun selectExercisesByFilters(filters: List<ExerciseFilter>, amount: Int): List<CustomDBExercise>
    fun selectAllOrderByTimestamp(): List<CustomDBExercise>
    fun selectAllOrderByTimestamp(amount: Int): List<CustomDBExercise>
    fun selectById(id: Long): CustomDBExercise?
    fun selectByRemoteId(remoteId: String): CustomDBExercise?
    fun createNameContainsOperator(name: String): SQLOperator
    fun insertAll(exercises: List<CustomDBExercise>): List<CustomDBExercise>
    fun update(exercise: CustomDBExercise)
    fun clear()
    fun delete(exercise: CustomDBExercise)
    fun favouriteExercisesByFilters(filters: List<ExerciseFilter>) : List<CustomDBExercise>
    fun recentExercisesByFilters(filters: List<ExerciseFilter>) : List<CustomDBExercise>
    fun logExerciseUsage(exerciseRemoteId: String): Completable

    /**
     * Holds no fields; each method builds its query or fetches the model adapter anew on every
     * call.
     */
    class Default : CustomDBExerciseDAO {
        override fun selectById(id: Long): CustomDBExercise? {
            // querySingle yields null when no row has this id.
            return SQLite.select()
                .from(CustomDBExercise::class.java)
                .where(CustomDBExercise_Table.id.eq(id))
                .querySingle()
        }

        override fun select(operatorGroup: OperatorGroup): List<CustomDBExercise> {
            return createSelectAll(operatorGroup).queryList()
        }

        override fun select(operatorGroup: OperatorGroup, amount: Int): List<CustomDBExercise> {
            // amount becomes a SQL LIMIT; in SQLite zero returns nothing and a negative value
            // means no limit.
            return createSelectAll(operatorGroup).limit(amount).queryList()
        }

        /**
         * Returns the clause unexecuted so the two select overloads differ only in whether a limit
         * is appended.
         */
        private fun createSelectAll(operatorGroup: OperatorGroup): Where<CustomDBExercise> {
            return SQLite.select()
                .from(CustomDBExercise::class.java)
                .where(operatorGroup)
        }

        override fun createNameContainsOperator(name: String): SQLOperator {
            // The name sits between % wildcards unescaped, so a % or _ inside it also acts as a
            // wildcard; "row" matches both "Barbell Row" and "Narrow Grip".
            return Operator.op<Exercise>(CustomDBExercise_Table.name.nameAlias).like("%$name%")
        }

        override fun selectByRemoteId(remoteId: String): CustomDBExercise? {
            // If several rows share the remote id, querySingle returns only the first one the
            // query yields.
            val remoteIdOperator = Operator.op<String>(CustomDBExercise_Table.remoteId.nameAlias).eq(remoteId)

            return SQLite.select()
                .from(CustomDBExercise::class.java)
                .where(remoteIdOperator)
                .querySingle()
        }

        override fun selectAllOrderByTimestamp(): List<CustomDBExercise> {
            return createSelectAllOrderByTimestamp().queryList()
        }

        override fun selectAllOrderByTimestamp(amount: Int): List<CustomDBExercise> {
            return createSelectAllOrderByTimestamp().limit(amount).queryList()
        }

        private fun createSelectAllOrderByTimestamp(): Where<CustomDBExercise> {
            // Largest timestamp first, so a limited call returns the rows with the highest
            // timestamps.
            return SQLite.select()
                .from(CustomDBExercise::class.java)
                .orderBy(OrderBy.fromProperty(CustomDBExercise_Table.timestamp).descending())
        }

        private fun createSelectAllOrderByName(): Where<CustomDBExercise> {
            return SQLite.select()
                    .from(CustomDBExercise::class.java)
                    .orderBy(OrderBy.fromProperty(CustomDBExercise_Table.name)
                            .collate(Collate.NOCASE).ascending())
        }

        override fun selectAllOrderByName(): List<CustomDBExercise> {
            return createSelectAllOrderByName().queryList()
        }

        override fun selectAllOrderByName(amount: Int): List<CustomDBExercise> {
            return createSelectAllOrderByName().limit(amount).queryList()
        }

        override fun selectExercisesByFilters(filters: List<ExerciseFilter>): List<CustomDBExercise> {
            // The filterer runs its queries through this DAO; the overloads differ only in passing
            // amount.
            return CustomDBExercisesFilterer(this).filter(filters)
        }

        override fun selectExercisesByFilters(filters: List<ExerciseFilter>, amount: Int): List<CustomDBExercise> {
            return CustomDBExercisesFilterer(this, amount).filter(filters)
        }

        override fun insertAll(exercises: List<CustomDBExercise>): List<CustomDBExercise> {
            // Writes go through the model adapter directly rather than the model's own save
            // methods.
            val modelAdapter = FlowManager.getModelAdapter(CustomDBExercise::class.java)
            modelAdapter.insertAll(exercises)
            // Returns the same list it was given, not rows read back after insertion.
            return exercises
        }

        override fun update(exercise: CustomDBExercise) {
            val modelAdapter = FlowManager.getModelAdapter(CustomDBExercise::class.java)
            modelAdapter.update(exercise)
        }

        override fun clear() {
            Delete.table(CustomDBExercise::class.java)
            val modelAdapter = FlowManager.getModelAdapter(CustomDBExercise::class.java)
            // Clearing the cache after the delete keeps cached models from outliving their deleted
            // rows.
            modelAdapter.modelCache.clear()
        }

        override fun delete(exercise: CustomDBExercise) {
            val modelAdapter = FlowManager.getModelAdapter(CustomDBExercise::class.java)
            modelAdapter.delete(exercise)
        }

        override fun favouriteExercisesByFilters(filters: List<ExerciseFilter>): List<CustomDBExercise> {
            val conditionGroup = OperatorGroup.clause()

            // Only favourites qualify; every other condition is ANDed onto this one.
            conditionGroup.and(Operator.op<Boolean>(CustomDBExercise_Table.isFavourite.nameAlias).eq(true))

            for(filter in filters) {
                // Other categories are ignored, and several SEARCH filters must all match: "bench"
                // and "press" match "Bench Press" but not "Bench Dip".
                if(filter.category == "SEARCH") {
                    conditionGroup.and(Operator.op<String>(CustomDBExercise_Table.name
                        .nameAlias).like("%${filter.name}%"))
                }
            }

            return SQLite.select()
                .from(CustomDBExercise::class.java)
                .where(conditionGroup)
                .orderBy(OrderBy.fromProperty(CustomDBExercise_Table.timestamp).descending())
                .queryList()
        }

        override fun recentExercisesByFilters(filters: List<ExerciseFilter>): List<CustomDBExercise> {
            val conditionGroup = OperatorGroup.clause()

            // Zero marks an exercise that logExerciseUsage has never stamped with the current
            // time.
            conditionGroup.and(Operator.op<Long>(CustomDBExercise_Table.lastLogTimestamp.nameAlias).notEq(0L))

            for(filter in filters) {
                if(filter.category == "SEARCH") {
                    conditionGroup.and(Operator.op<String>(CustomDBExercise_Table.name
                        .nameAlias).like("%${filter.name}%"))
                }
            }

            // Most recently logged first, capped at ten.
            return SQLite.select()
                .from(CustomDBExercise::class.java)
                .where(conditionGroup)
                .orderBy(OrderBy.fromProperty(CustomDBExercise_Table.lastLogTimestamp).descending())
                .limit(10)
                .queryList()
        }

        override fun logExerciseUsage(exerciseRemoteId: String): Completable {
            // Nothing runs until the Completable is subscribed, and the lookup and update then run
            // wherever it is subscribed.
            return Completable.fromAction {
                val exercise = selectByRemoteId(exerciseRemoteId)

                // An unknown remote id completes without error and changes nothing; otherwise a
                // count of 3 becomes 4 and the timestamp moves to now.
                exercise?.let {
                    it.logCount += 1
                    it.lastLogTimestamp = System.currentTimeMillis()
                    update(it)
                }
            }
        }
    }
}
