/*
 * Workout list row of type 1, which the detail adapter shows as an exercise row.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import com.tellalio.android.argus.workout_plans_v2.overview.model.CircuitExerciseJson

class ExerciseItem(): ListItem() {
    override val type: Int
        get() = 1
    lateinit var exercise: CircuitExerciseJson
}
