/*
 * Models an expandable exercise group row with a title, an image and its exercise subItems, plus
 * mutable display state.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list.items

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseItemViewType

data class ExerciseGroupListItem(override val id: Any,
                                 val title: String,
                                 val image: String,
                                 override val subItems: List<ExerciseListItem> = ArrayList(),
                                 @ExerciseItemViewType.Type
                                 override val viewType: Int = 2,
                                 override val isCustom: Boolean) : BaseExerciseListItem {
    /**
     * Declared in the body, so isExpanded, showArrow and background are left out of equals,
     * hashCode and copy.
     */
    var isExpanded: Boolean = false
    var showArrow: Boolean = false
    /**
     * Starts with the closed-state drawable resource.
     */
    var background: Int = R.drawable.exercise_group_item_background_closed
}
