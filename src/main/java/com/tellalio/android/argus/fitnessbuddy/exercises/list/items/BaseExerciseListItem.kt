package com.tellalio.android.argus.fitnessbuddy.exercises.list.items

import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseItemViewType

/**
 * A row of the exercise list: a header, a create button, a group or an exercise.
 */
interface BaseExerciseListItem {
    val id: Any

    @ExerciseItemViewType.Type
    val viewType: Int

    val subItems: List<ExerciseListItem>

    val isCustom: Boolean

    fun hasSubItems(): Boolean = subItems.isNotEmpty()
}
