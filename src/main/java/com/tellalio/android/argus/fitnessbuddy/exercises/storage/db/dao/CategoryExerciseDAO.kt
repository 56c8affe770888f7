/*
 * Wraps DBFlow calls for the Category_Exercise join table: bulk insert, deleting every row, and
 * listing the categories linked to one exercise. Default keeps no state, so any instance behaves
 * the same.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Category
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Category_Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Category_Exercise_Table
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite

/**
 * Access to the join rows linking body part categories to exercises.
 */
interface CategoryExerciseDAO {
    fun insertAll(categoryExercises: List<Category_Exercise>)

    fun clear()

    fun selectCategories(exerciseId: Long): List<Category>

    class Default : CategoryExerciseDAO {
        override fun insertAll(categoryExercises: List<Category_Exercise>) {
            FlowManager.getModelAdapter(Category_Exercise::class.java).insertAll(categoryExercises)
        }

        override fun clear() {
            Delete.table(Category_Exercise::class.java)
        }

        override fun selectCategories(exerciseId: Long): List<Category> {
            // Only category_value is selected, so the returned rows carry no `_id` or exercise
            // data, and `.map` keeps just the Category each row resolved. An exercise with no
            // links gives an empty list.
            return SQLite.select(Category_Exercise_Table.category_value)
                .from(Category_Exercise::class.java)
                .where(Category_Exercise_Table.exercise_id.eq(exerciseId))
                .queryList()
                .map { it.category }
        }
    }
}
