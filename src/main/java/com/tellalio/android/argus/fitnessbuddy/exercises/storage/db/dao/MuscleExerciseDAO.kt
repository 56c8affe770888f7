/*
 * Stores and reads the link between exercises and muscles through DBFlow. insertAll batch-inserts
 * link rows, clear deletes the whole link table, and selectMuscles returns the muscle of every
 * link row for one exercise id.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle_Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle_Exercise_Table
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite

interface MuscleExerciseDAO {
    fun insertAll(muscleExercises: List<Muscle_Exercise>)

    fun clear()

    fun selectMuscles(exerciseId: Long): List<Muscle>


    class Default : MuscleExerciseDAO {
        override fun clear() {
            // Deletes link rows for all exercises, not just one.
            Delete.table(Muscle_Exercise::class.java)
        }

        override fun insertAll(muscleExercises: List<Muscle_Exercise>) {
            FlowManager.getModelAdapter(Muscle_Exercise::class.java).insertAll(muscleExercises)
        }

        override fun selectMuscles(exerciseId: Long): List<Muscle> {
            // Unlike the equipment query, this selects all columns, then maps each row to its
            // muscle, keeping one entry per row.
            return SQLite.select()
                .from(Muscle_Exercise::class.java)
                .where(Muscle_Exercise_Table.exercise_id.eq(exerciseId))
                .queryList()
                .map { it.muscle }
        }
    }
}
