/*
 * Fetches Exercise rows that match a DBFlow OperatorGroup condition, either all of them or at most
 * a given limit.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.sql.language.OperatorGroup

/**
 * Runs exercise queries for the filterers.
 */
interface ExercisesSelector {
    fun select(operatorGroup: OperatorGroup): List<Exercise>

    fun selectWithLimit(operatorGroup: OperatorGroup, limit: Int): List<Exercise>
}
