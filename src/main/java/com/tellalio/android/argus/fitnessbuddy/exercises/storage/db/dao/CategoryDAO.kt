/*
 * Wraps three DBFlow calls for the Category table: bulk insert through the registered model
 * adapter, deleting every row, and reading every row. Default keeps no state.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Category
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite

/**
 * Access to the category values of the exercise catalogue.
 */
interface CategoryDAO {
    fun insertAll(items: List<Category>)

    fun clear()

    fun selectAll(): List<Category>

    class Default : CategoryDAO {
        override fun insertAll(items: List<Category>) {
            FlowManager.getModelAdapter(Category::class.java).insertAll(items)
        }

        override fun clear() {
            // Deletes with no condition, and only from Category; Category_Exercise rows that name
            // a category are not touched.
            Delete.table(Category::class.java)
        }

        override fun selectAll(): List<Category> = SQLite.select().from(Category::class.java).queryList()
    }
}
