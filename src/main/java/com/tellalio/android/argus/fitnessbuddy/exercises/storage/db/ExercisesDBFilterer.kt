/*
 * Builds a DBFlow clause from a list of exercise filters and hands it to an ExercisesSelector to
 * fetch matching Exercise rows. createFilteringOperators always starts with the premium and
 * exclude-from-main conditions, then ANDs one condition per filter using the operators factory.
 * Subclasses override it to wrap or extend that clause before filter runs the query.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilterCategories.Companion.categoryBodyPart
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilterCategories.Companion.categoryDifficulty
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilterCategories.Companion.categoryEquipment
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilterCategories.Companion.categoryMuscle
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilterCategories.Companion.categorySearch
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLOperator

open class ExercisesDBFilterer(
        val exercisesSelector: ExercisesSelector,
        val operatorsFactory: ExercisesOperatorsFactory = ExercisesOperatorsFactory.Default(),
        private val premium : Boolean
) : ExercisesFilterer<Exercise> {

    //--------------------------------------------------------------------------
    // ExercisesFilterer
    //--------------------------------------------------------------------------

    override fun filter(filters: List<ExerciseFilter>): List<Exercise> {

        val group = createFilteringOperators(filters)

        return exercisesSelector.select(group)
    }

    //--------------------------------------------------------------------------
    // Other
    //--------------------------------------------------------------------------

    protected open fun createFilteringOperators(filters: List<ExerciseFilter>): OperatorGroup {

        val group = OperatorGroup.clause()
        // With premium false only non-premium rows pass; with true every row passes, because the
        // factory compares with lessThanOrEq.
        group.and(operatorsFactory.createPremiumEqualityOperator(premium))
        // Rows flagged isMainExclude never appear in these results.
        group.and(operatorsFactory.createExcludeFromMainOperator() as SQLOperator?)

        // Filters are ANDed, so two filters of one category must both hold: equipment Barbell plus
        // equipment Bench keeps only exercises linked to both.
        for (exerciseFilter in filters) {
            when (exerciseFilter.category) {
                categoryEquipment -> {
                    group.and(operatorsFactory.createEquipmentInOperator(
                        exerciseFilter.name
                    ))
                }
                // Matches on the primary body part or on any linked category row; see
                // createBodyPartOperators.
                categoryBodyPart -> {
                    group.and(operatorsFactory.createBodyPartOperators(
                        exerciseFilter.name
                    ))
                }
                categoryMuscle -> group.and(operatorsFactory.createMuscleOperators(exerciseFilter.name))
                categorySearch -> group.and(operatorsFactory.createNameContainsOperator(exerciseFilter.name))
                categoryDifficulty -> group.and(
                    operatorsFactory.createDifficultyEqualityOperator(
                        exerciseFilter.name
                    )
                )
                else -> {
                    // An unrecognised category aborts the whole query rather than being ignored.
                    throw RuntimeException()
                }
            }
        }
        return group
    }
}
