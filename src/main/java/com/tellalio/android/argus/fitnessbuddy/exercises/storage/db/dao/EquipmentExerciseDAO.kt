/*
 * Stores and reads the link between exercises and equipment through DBFlow. insertAll writes link
 * rows in one adapter batch, clear empties the whole link table, and selectEquipment returns the
 * equipment linked to one exercise id.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment_Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment_Exercise_Table
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite

interface EquipmentExerciseDAO {
    fun insertAll(equipmentExercises: List<Equipment_Exercise>)

    fun clear()

    fun selectEquipment(exerciseId: Long): List<Equipment>

    class Default : EquipmentExerciseDAO {

        override fun insertAll(equipmentExercises: List<Equipment_Exercise>) {
            FlowManager.getModelAdapter(Equipment_Exercise::class.java).insertAll(equipmentExercises)
        }

        override fun clear() {
            // Removes every link row for all exercises at once, not only the rows of a single
            // exercise.
            Delete.table(Equipment_Exercise::class.java)
        }

        override fun selectEquipment(exerciseId: Long): List<Equipment> {
            // Only the equipment_value column is selected, so the returned models carry just that
            // field; the map then turns each row into its Equipment, giving one entry per link
            // row, duplicates included.
            return SQLite.select(Equipment_Exercise_Table.equipment_value)
                .from(Equipment_Exercise::class.java)
                .where(Equipment_Exercise_Table.exercise_id.eq(exerciseId))
                .queryList()
                .map { it.equipment }
        }
    }
}
