/*
 * Wraps three DBFlow calls for the Equipment table: bulk insert through the registered model
 * adapter, deleting every row, and reading every row. Default keeps no state.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite

/**
 * Access to the equipment values of the exercise catalogue.
 */
interface EquipmentDAO {
    fun insertAll(items: List<Equipment>)

    fun clear()

    fun selectAll(): List<Equipment>

    class Default : EquipmentDAO {
        override fun insertAll(items: List<Equipment>) {
            FlowManager.getModelAdapter(Equipment::class.java).insertAll(items)
        }

        override fun clear() {
            // Deletes with no condition and only from Equipment; join rows that reference
            // equipment stay as they are.
            Delete.table(Equipment::class.java)
        }

        override fun selectAll(): List<Equipment> = SQLite.select().from(Equipment::class.java).queryList()
    }
}
