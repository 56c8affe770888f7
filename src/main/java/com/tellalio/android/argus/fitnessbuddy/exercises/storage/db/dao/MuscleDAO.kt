/*
 * Wraps three DBFlow calls for the Muscle table: bulk insert through the registered model adapter,
 * deleting every row, and reading every row.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite

/**
 * Access to the muscle values of the exercise catalogue.
 */
interface MuscleDAO {
    fun insertAll(items: List<Muscle>)

    fun clear()

    fun selectAll(): List<Muscle>

    class Default : MuscleDAO {
        override fun insertAll(items: List<Muscle>) {
            FlowManager.getModelAdapter(Muscle::class.java).insertAll(items)
        }

        override fun clear() {
            // Muscle_Exercise rows keep their muscle_value, so reading them afterwards yields
            // Muscle stubs that hold only the value and a null key.
            Delete.table(Muscle::class.java)
        }

        override fun selectAll(): List<Muscle> = SQLite.select().from(Muscle::class.java).queryList()
    }
}
