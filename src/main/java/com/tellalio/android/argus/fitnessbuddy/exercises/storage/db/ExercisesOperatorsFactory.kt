/*
 * Declares and implements the DBFlow SQL conditions used to filter the exercise table. Flag and
 * text conditions compare a single Exercise column. Equipment, body part and muscle conditions
 * test the exercise id against subqueries over the Equipment_Exercise, Category_Exercise and
 * Muscle_Exercise link tables, and body part and muscle also OR in the exercise's own primary
 * column. Callers such as ExercisesDBFilterer combine the returned operators into one clause.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.kotlinextensions.or
import com.raizlabs.android.dbflow.sql.language.Operator
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLOperator
import com.raizlabs.android.dbflow.sql.language.Select

interface ExercisesOperatorsFactory {

    //--------------------------------------------------------------------------
    // Other
    //--------------------------------------------------------------------------

    fun createNameContainsOperator(name: String): SQLOperator

    fun createEquipmentInOperator(equipmentName: String): SQLOperator

    fun createBodyPartOperators(bodyPartName: String): OperatorGroup

    fun createMuscleOperators(muscleName: String): OperatorGroup

    fun createExcludeFromMainOperator(): SQLOperator

    fun createDifficultyEqualityOperator(difficultyName: String): SQLOperator

    fun createFavoriteEqualityOperator(favorite: Boolean): SQLOperator

    fun createPremiumEqualityOperator(premium: Boolean): SQLOperator

    class Default : ExercisesOperatorsFactory {

        override fun createPremiumEqualityOperator(premium: Boolean): SQLOperator {
            // Booleans are stored as 0 and 1, so premium false keeps isPremium <= 0, only free
            // exercises, while true keeps both free and premium rows.
            return Operator.op<Boolean>(Exercise_Table.isPremium.nameAlias).lessThanOrEq(premium)
        }

        override fun createExcludeFromMainOperator(): SQLOperator {
            return Operator.op<Boolean>(Exercise_Table.isMainExclude.nameAlias).eq(false)
        }

        override fun createNameContainsOperator(text: String): Operator<Exercise> {
            // Wraps the text in % wildcards for a substring match, e.g. "press" matches "Bench
            // Press" since SQLite LIKE ignores ASCII case; % or _ inside the text also act as
            // wildcards.
            return Operator.op<Exercise>(Exercise_Table.name.nameAlias).like("%$text%")
        }

        override fun createDifficultyEqualityOperator(difficultyName: String): SQLOperator {
            return Operator.op<String>(Exercise_Table.difficulty.nameAlias).eq(difficultyName)
        }

        override fun createFavoriteEqualityOperator(favorite: Boolean): SQLOperator {
            return Operator.op<Boolean>(Exercise_Table.isFavourite.nameAlias).eq(favorite)
        }

        override fun createEquipmentInOperator(equipmentName: String): SQLOperator {
            val idProperty = Equipment_Exercise_Table.exercise_id
            val equipmentPropety = Equipment_Exercise_Table.equipment_value

            // Builds id IN (SELECT exercise_id FROM Equipment_Exercise WHERE equipment_value =
            // name), so only exercises linked to that equipment pass.
            val equipmentIdsExpression = Select(idProperty).from(
                Equipment_Exercise::class.java).where(equipmentPropety.eq(equipmentName))
            return (Exercise_Table.id.`in`(equipmentIdsExpression))
        }

        override fun createBodyPartOperators(bodyPartName: String): OperatorGroup {
            val bodyPartEqualityOperatorByPrimaryBodyPart = createBodyPartEqualityOperator(bodyPartName)
            val bodyPartsInOperator = createBodyPartsInOperator(bodyPartName)
            // The infix or yields a group meaning primaryCategory = name OR id in the category
            // subquery, so an exercise matches whether the body part is its primary one or only
            // linked.
            return bodyPartEqualityOperatorByPrimaryBodyPart or bodyPartsInOperator
        }

        private fun createBodyPartsInOperator(bodyPartName: String): Operator.In<*> {
            val categoryExerciseExpression = Select(Category_Exercise_Table.exercise_id).from(
                    Category_Exercise::class.java).where(
                    Category_Exercise_Table.category_value.eq(bodyPartName))
            return Exercise_Table.id.`in`(categoryExerciseExpression)
        }

        private fun createBodyPartEqualityOperator(bodyPartName: String): Operator<String> {
            return Operator.op<String>(Exercise_Table.primaryCategory.nameAlias).eq(bodyPartName)
        }

        override fun createMuscleOperators(muscleName: String): OperatorGroup {
            val muscleEqualityOperatorByPrimaryMuscle = createMuscleEqualityOperator(muscleName)
            val musclesInOperator = createMusclesInOperator(muscleName)
            // Same shape as body parts: primaryMuscle equals the name, or a Muscle_Exercise row
            // links the exercise to it.
            return muscleEqualityOperatorByPrimaryMuscle or musclesInOperator
        }

        private fun createMusclesInOperator(muscleName: String): Operator.In<*> {
            val muscleExerciseExpression = Select(Muscle_Exercise_Table.exercise_id).from(
                    Muscle_Exercise::class.java).where(
                    Muscle_Exercise_Table.muscle_value.eq(muscleName))
            return Exercise_Table.id.`in`(muscleExerciseExpression)
        }

        private fun createMuscleEqualityOperator(muscleName: String): Operator<String> {
            return Operator.op<String>(Exercise_Table.primaryMuscle.nameAlias).eq(muscleName)
        }
    }
}
