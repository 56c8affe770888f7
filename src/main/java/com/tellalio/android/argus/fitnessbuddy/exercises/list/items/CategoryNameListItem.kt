/*
 * Describes a category title row for the exercise list, carrying the rows under it as subItems.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list.items

import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseItemViewType

/**
 * Defaults viewType to 1 and subItems to a new empty list per instance.
 */
data class CategoryNameListItem(override val id: Any, val title: String,
                                override val subItems: List<ExerciseListItem> =
                                        ArrayList(), @ExerciseItemViewType.Type
                                override val viewType: Int = 1)
    : BaseExerciseListItem {

    override val isCustom: Boolean = false

}
