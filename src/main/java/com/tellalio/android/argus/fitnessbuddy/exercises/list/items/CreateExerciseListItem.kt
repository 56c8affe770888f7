package com.tellalio.android.argus.fitnessbuddy.exercises.list.items

import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseItemViewType

/**
 * Simple item that has no own data and is used to display "Add new custom exercise" action item
 */
class CreateExerciseListItem(override val id: Any, override val subItems: List<ExerciseListItem> =
                             ArrayList(), @ExerciseItemViewType.Type
                             override val viewType: Int = 0)
    : BaseExerciseListItem {

    /**
     * Always false, so this action row never counts as a custom exercise; viewType defaults to 0.
     */
    override val isCustom: Boolean = false

}
