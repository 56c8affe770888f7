/*
 * Narrows the base exercise filtering to favourites by wrapping the inherited clause and ANDing
 * isFavourite = true onto it.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.SQLOperator

class FavoriteExercisesDBFilterer(selector: ExercisesSelector, premium : Boolean)
    : ExercisesDBFilterer(selector, premium = premium) {

    //--------------------------------------------------------------------------
    // ExercisesDBFilterer
    //--------------------------------------------------------------------------

    override fun createFilteringOperators(filters: List<ExerciseFilter>): OperatorGroup {
        val group = super.createFilteringOperators(filters)

        val favoriteEqualityOperator = operatorsFactory.createFavoriteEqualityOperator(true)
        val favoritesGroup = OperatorGroup.clause()
        // With no inherited conditions, only the favourite condition remains.
        if (group.size() == 0) {
            favoritesGroup.and(favoriteEqualityOperator)
        } else {
            val filtersGroup: SQLOperator = group
            // The inherited group is nested as one operand so its conditions stay together, giving
            // (filters) AND isFavourite = true.
            favoritesGroup.and(filtersGroup)
            favoritesGroup.and(favoriteEqualityOperator)
        }
        return favoritesGroup
    }
}
