/*
 * Turns stored custom exercises into rows for the exercise list and builds header rows for
 * category names. Because it is an RxJava Function, it can be passed directly to map on a stream
 * of exercise lists.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseItemViewType
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.CategoryNameListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import io.reactivex.functions.Function
import java.util.Random

/**
 * Creates exercise list rows from custom exercises, each a single (non grouped) row.
 */
class CustomDBExercisesMapper : Function<List<CustomDBExercise>, List<BaseExerciseListItem>> {

    /**
     * Created once per mapper. Header ids do not depend on the name, so two createNamedCategory
     * calls with the same name give different ids.
     */
    private val randomizer = Random()

    /**
     * Keeps the input order and size, so an empty list gives an empty list. Each row takes the
     * exercise's primaryKey as its id, uses the closed group background and is marked isCustom.
     */
    override fun apply(exercises: List<CustomDBExercise>): List<BaseExerciseListItem> =
        exercises.map { exercise ->
            ExerciseListItem(
                id = exercise.primaryKey,
                title = exercise.name,
                image = exercise.imgUrl,
                exercise = exercise,
                viewType = ExerciseItemViewType.EXERCISE,
                background = R.drawable.exercise_group_item_background_closed,
                isCustom = true
            )
        }

    /** A header row with the given title and a random id. */
    fun createNamedCategory(name: String): CategoryNameListItem =
        CategoryNameListItem(randomizer.nextLong(), name.uppercase())
}
