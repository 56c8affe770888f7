/*
 * Turns a list of exercise filters into one AND-combined DBFlow clause and runs it through the
 * custom-exercise DAO, optionally capped at a row count. Only search filters add a condition, a
 * name-contains match built by the DAO, and any category outside the four listed throws.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.raizlabs.android.dbflow.sql.language.OperatorGroup

class CustomDBExercisesFilterer(val dao: CustomDBExerciseDAO.Default,
                                val amount : Int = INFITINTE_ITEMS
) : ExercisesFilterer<CustomDBExercise>
{
    companion object {
        /**
         * Sentinel for amount meaning no row limit: filter then calls the DAO's select without a
         * count.
         */
        val INFITINTE_ITEMS = -1
    }

    //--------------------------------------------------------------------------
    // ExercisesFilterer
    //--------------------------------------------------------------------------

    override fun filter(filters: List<ExerciseFilter>): List<CustomDBExercise> {
        val group = OperatorGroup.clause()
        filters.forEach {
            when (it.category) {
                ExerciseFilterCategories.categoryBodyPart -> {
                }
                ExerciseFilterCategories.categoryEquipment -> {
                }
                ExerciseFilterCategories.categoryMuscle -> {
                }
                ExerciseFilterCategories.categorySearch -> group.and(dao.createNameContainsOperator(it.name))
                else -> {
                    // Any other category, such as difficulty, aborts the whole filter call instead
                    // of being skipped.
                    throw RuntimeException()
                }
            }
        }
        return if(amount == INFITINTE_ITEMS) dao.select(group) else dao.select(group, amount)
    }
}
