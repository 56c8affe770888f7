/*
 * Narrows the inherited exercise filtering to exercises with a non-zero log count and returns at
 * most ten of them through the inherited selector.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.sql.language.Operator
import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLOperator

class RecentExercisesDBFilterer(selector: ExercisesSelector, isPremium: Boolean)
    : ExercisesDBFilterer(selector, premium = isPremium) {

    override fun createFilteringOperators(filters: List<ExerciseFilter>): OperatorGroup {
        val categoriesOperators = super.createFilteringOperators(filters)
        val recentExercisesOperators = OperatorGroup.clause()

        // With no operators from the parent, the recent condition is paired with the factory's
        // exclude-from-main operator; otherwise it is ANDed onto the parent's operators and that
        // operator is not added.
        if (categoriesOperators.size() == 0) {
            recentExercisesOperators.and(createRecentEqualityOperatior())
            recentExercisesOperators.and(operatorsFactory.createExcludeFromMainOperator())
        } else {
            recentExercisesOperators.and(categoriesOperators)
            recentExercisesOperators.and(createRecentEqualityOperatior())
        }

        return recentExercisesOperators
    }

    override fun filter(filters: List<ExerciseFilter>): List<Exercise> {
        val allOperators = createFilteringOperators(filters)
        // Ten is fixed here, unlike the DAO methods that take an amount.
        return exercisesSelector.selectWithLimit(allOperators, 10)
    }

    // Matches exercises that have been logged at least once
    private fun createRecentEqualityOperatior(): SQLOperator {
        return Operator.op<Long>(Exercise_Table.logCount.nameAlias).notEq(0)
    }
}
