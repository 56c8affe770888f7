/*
 * Toggles a group row by flipping its expanded flag and swapping its background drawable. It then
 * adds or removes the group's sub-items through the adapter, inserting them directly after the
 * group row.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.list

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseGroupListItem
import io.reactivex.functions.Consumer

/**
 * Expands a collapsed group by showing its exercises right after it, or collapses an expanded
 * one by removing them.
 */
class GroupExpandingAction(private val adapter: ListAdapterAccess<BaseExerciseListItem>) : Consumer<ExerciseGroupListItem> {

    override fun accept(group: ExerciseGroupListItem) {
        // A group without exercises is left untouched, so tapping it changes neither the flag nor
        // the background.
        if (!group.hasSubItems()) return
        if (group.isExpanded) {
            group.isExpanded = false
            group.background = R.drawable.exercise_group_item_background_closed
            adapter.removeItems(group.subItems)
        } else {
            group.isExpanded = true
            group.background = R.drawable.exercise_group_item_background_middle
            adapter.addItemsAfter(group, group.subItems)
        }
    }
}
