/*
 * Turns a list of stored exercises into the flat list of list items, as an RxJava Function step.
 * apply sorts a copy of the input and walks it once. On that pass it appends a category header
 * whenever a new category name appears, and a group item the first time a group name is seen. Each
 * exercise becomes a nested sub item of its group. The name-to-group map filled on that pass is
 * then used to replace groups with plain items in place, either only the one-member groups or all
 * of them.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseItemViewType
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CategoryNameListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseGroupListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import java.util.Random

/**
 * Creates exercises list items from exercises.
 */
open class ExercisesMapper(
        val replaceSingleItemGroupsWithItems: Boolean = true,
        val addCategoryItem: Boolean = true) : io.reactivex.functions.Function<List<Exercise>, List<BaseExerciseListItem>> {

    /**
     * Gives category and group items random ids.
     */
    private val randomizer = Random()
    /**
     * Matches the text between the first "(" and the last ")", without the parentheses, so "Curl
     * (Hammer)" yields "Hammer"; there is no match when either parenthesis is missing.
     */
    private val SUB_ITEM_NAME_GETTING_REGEX = "(?<=\\()(.*)(?=\\))"
    /**
     * Matches from the first "(" to the end of the name; removing that leaves the group part, so
     * "Curl (Hammer)" becomes "Curl " before trimming.
     */
    private val GROUP_NAME_GETTING_REGEX = "\\(.*$"

    /**
     * Grouping has to run first because the replace steps find each group by its index in the list
     * built here; the list returned is that same list, edited in place.
     */
    override fun apply(exercises: List<Exercise>): List<BaseExerciseListItem> {
        val exerciseGroups = HashMap<String, ExerciseGroupListItem>()
        val exerciseListItems = createExerciseListItems(exercises, exerciseGroups)
        // With the default true, groups holding one exercise collapse to a plain item and larger
        // groups stay; false flattens every group.
        if (replaceSingleItemGroupsWithItems) {
            replaceSingleItemGroupsWithItems(exerciseGroups, exerciseListItems)
        }
        else {
            replaceAllGroupsWithItems(exerciseGroups, exerciseListItems)
        }
        return exerciseListItems
    }

    private fun replaceAllGroupsWithItems(
            groups: HashMap<String, ExerciseGroupListItem>,
            exerciseListItems: ArrayList<BaseExerciseListItem>) {
        // Each group item is removed and its sub items are inserted at the freed index, so they
        // take the group's place instead of moving to the end of the list.
        for (group in groups.values) {
            val groupPosition = exerciseListItems.indexOf(group)
            exerciseListItems.removeAt(groupPosition)
            group.subItems.forEach {
                val subItem = it.exercise
                val imageUrl = createImagePath(subItem.name)
                val newTitle = createNonNestedItemTitle(group, it)
                exerciseListItems.add(groupPosition, createNonNestedItem(subItem, newTitle, imageUrl))
            }
        }
    }

    private fun replaceSingleItemGroupsWithItems(
            groups: HashMap<String, ExerciseGroupListItem>,
            exerciseListItems: ArrayList<BaseExerciseListItem>) {
        for (group in groups.values) {
            // Groups with two or more sub items stay as group items; a one-item group is swapped
            // for a non-nested item at the same index.
            if (group.subItems.size == 1) {
                val onlySubItem = group.subItems[0]
                val subItem = onlySubItem.exercise
                val subItemId = subItem.name
                val groupPosition = exerciseListItems.indexOf(group)
                exerciseListItems.removeAt(groupPosition)
                val imageUrl = createImagePath(subItemId)
                val title = createNonNestedItemTitle(group, onlySubItem)
                exerciseListItems.add(groupPosition, createNonNestedItem(subItem, title, imageUrl))
            }
        }
    }

    private fun createExerciseListItems(exercises: List<Exercise>, groups: HashMap<String, ExerciseGroupListItem>): ArrayList<BaseExerciseListItem> {
        val addedCategories = HashSet<String>()
        val exerciseListItems: ArrayList<BaseExerciseListItem> = ArrayList()
        // The input is copied so sorting leaves the caller's list unchanged; the order comes from
        // Exercise's natural ordering, and category and group items are appended in that order.
        var sortedExercises = ArrayList<Exercise>(exercises)
        sortedExercises.sort()
        sortedExercises.forEach {
            val exerciseName = it.name
            val imageUrl = createImagePath(exerciseName)
            // The category header is added before the group so it comes ahead of the first
            // exercise of its category; groups are keyed by name alone, so a later exercise with
            // an existing group name joins the earlier group.
            tryAddCategoryToListItems(addedCategories, it, exerciseListItems)
            groupExercise(exerciseName, groups, it, imageUrl, exerciseListItems)
        }
        return exerciseListItems
    }

    /**
     * The !! holds because tryAddGroupToListItems has just stored a group for groupName if none
     * existed.
     */
    protected open fun groupExercise(exerciseName: String, groups: HashMap<String, ExerciseGroupListItem>, exercise: Exercise, image: String, exerciseListItems: ArrayList<BaseExerciseListItem>) {
        val groupName = getGroupName(exerciseName)
        tryAddGroupToListItems(groups, groupName, exercise, image, exerciseListItems)
        addSubItemToLastGroup(exercise, image, groups[groupName]!!)
    }

    private fun createNonNestedItemTitle(groupListItem: ExerciseGroupListItem, subItem: ExerciseListItem): String {
        var title = subItem.title
        // Example: a sub item from "Curl (Hammer)" has the title "Hammer", so the flattened title
        // is the group title, a line break, then "(HAMMER)"; a name without parentheses takes only
        // the group title.
        val subItemNameResult = Regex(SUB_ITEM_NAME_GETTING_REGEX).find(subItem.exercise.name)
        if (addSubItemWithSubItemName(subItemNameResult)) {
            title = groupListItem.title + System.getProperty("line.separator") + "(${title!!.toUpperCase()})"
        } else {
            title = groupListItem.title
        }
        return title
    }

    private fun getGroupName(name: String): String {
        // Example: "Bench_Press (Wide)" becomes "Bench_Press", then "Bench, Press", then "BENCH,
        // PRESS"; a name without "(" keeps all its text.
        var groupName = Regex(GROUP_NAME_GETTING_REGEX).replaceFirst(name, "").trim()
        groupName = replaceUnderscoreWithSemicolon(groupName)
        return groupName.toUpperCase()
    }

    /**
     * The id is placed into a fixed image URL template; every caller passes an exercise name, so
     * images are keyed by name.
     */
    private fun createImagePath(id: String): String {
        return "http://static.images.example/fb_app_images/fitness_img_v5.0/${id}-a.jpg"
    }

    private fun addSubItemToLastGroup(exercise: Exercise, imageUrl: String, group: ExerciseGroupListItem) {
        // With parentheses, only the inner text with underscores replaced becomes the sub item
        // title; otherwise the whole name is used. The casts below require the group's subItems to
        // be a mutable list at runtime.
        val subItemNameResult = Regex(SUB_ITEM_NAME_GETTING_REGEX).find(exercise.name)
        var subItemId = exercise.name
        if (addSubItemWithSubItemName(subItemNameResult)) {
            subItemId = replaceUnderscoreWithSemicolon(subItemNameResult!!.value)
            (group.subItems as MutableList<ExerciseListItem>).add(createNestedItem(exercise, subItemId, imageUrl))
        }
        else {
            subItemId = replaceUnderscoreWithSemicolon(subItemId)
            (group.subItems as MutableList<ExerciseListItem>).add(createNestedItem(exercise, subItemId, imageUrl))
        }
    }

    private fun createNestedItem(exercise: Exercise, itemName: String, imageUrl: String): ExerciseListItem {
        return createItem(exercise, itemName, imageUrl, 3)
    }

    private fun createItem(exercise: Exercise, itemId: String, imageUrl: String, @ExerciseItemViewType.Type viewType: Int): ExerciseListItem {
        return ExerciseListItem(exercise.id, itemId, imageUrl, exercise, viewType, isCustom = false)
    }

    private fun createNonNestedItem(exercise: ExerciseAccess, itemId: String, imageUrl: String): ExerciseListItem {
        return ExerciseListItem(
                id = exercise.id(),
                title = itemId,
                image = imageUrl,
                exercise = exercise,
                viewType = 4,
                background = R.drawable.exercise_group_item_background_closed,
                isCustom = false)
    }

    private fun tryAddGroupToListItems(groups: HashMap<String, ExerciseGroupListItem>, group: String, exercise: Exercise, imageUrl: String, exerciseListItems: ArrayList<BaseExerciseListItem>) {
        if (canAddGroup(groups, group)) {
            val groupListItem = createGroup(exercise, group, imageUrl)
            exerciseListItems.add(groupListItem)
            groups.put(group, groupListItem)
        }
    }

    private fun canAddGroup(groups: HashMap<String, ExerciseGroupListItem>, group: String)
            = !groups.containsKey(group)

    private fun tryAddCategoryToListItems(addedCategories: HashSet<String>, exercise: Exercise, exerciseListItems: ArrayList<BaseExerciseListItem>) {
        val categoryName = createCategoryName(exercise)
        if (canAddCategory(addedCategories, categoryName)) {
            val category = createCategory(exercise, categoryName)
            addedCategories.add(categoryName)
            exerciseListItems.add(category)
        }
    }

    protected open fun createCategoryName(exercise: Exercise): String {
        // Takes the first character of the name and uppercases it, so "curl" and "Crunch" share
        // category "C"; an empty name throws on index 0.
        return exercise.name[0].toString().toUpperCase()
    }

    /**
     * Category headers are skipped entirely when addCategoryItem is false, whatever the name.
     */
    private fun canAddCategory(addedCategories: HashSet<String>, category: String)
            = addCategoryItem && !addedCategories.contains(category)

    private fun createCategory(exercise: Exercise, categoryName: String): CategoryNameListItem {
        // Category and group ids add a random Long to the exercise id; Long addition wraps on
        // overflow, so any Long value can result.
        return CategoryNameListItem(exercise.id + randomizer.nextLong(), categoryName)
    }

    private fun createGroup(exercise: Exercise, groupName: String, imageUrl: String): ExerciseGroupListItem {
        return ExerciseGroupListItem(exercise.id + randomizer.nextLong(), groupName, imageUrl, isCustom = false)
    }

    private fun replaceUnderscoreWithSemicolon(string: String): String {
        // Each underscore becomes a comma followed by a space, e.g. "Bench_Press" gives "Bench,
        // Press".
        return string.replace("_", ", ")
    }

    private fun addSubItemWithSubItemName(subItemNameResult: MatchResult?)
            = subItemNameResult != null
}
