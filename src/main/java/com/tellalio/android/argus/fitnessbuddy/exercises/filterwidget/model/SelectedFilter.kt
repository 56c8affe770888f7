/*
 * Holds a chosen filter's name and category as an ExerciseFilter.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.filterwidget.model

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.ExerciseFilter

data class SelectedFilter(override val name: String, override val category: String) : ExerciseFilter {

    override val length: Int = name.length

    override fun isEmpty(): Boolean {
        // Only a zero-length name counts as empty; a name of spaces does not.
        return name.isEmpty()
    }

}
