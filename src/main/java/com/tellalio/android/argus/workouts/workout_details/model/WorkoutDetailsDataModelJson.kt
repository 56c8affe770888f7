/*
 * A read-only Jackson model of one premade workout in the bundled workout asset. Unknown keys are
 * skipped, and an absent key leaves its property null, including the exercise list.
 */
package com.tellalio.android.argus.workouts.workout_details.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One premade workout of the bundled AZWorkoutDatabase.json asset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WorkoutDetailsDataModelJson {

    @JsonProperty("workout_name")
    var workoutName: String? = null

    @JsonProperty("workout_category")
    var workoutCategory: String? = null

    @JsonProperty("workout_description")
    var workoutDescription: String? = null

    /** "BuiltIn" for the premade workouts. */
    @JsonProperty("workout_type")
    var workoutType: String? = null

    /**
     * Null rather than empty when the key is missing.
     */
    @JsonProperty("workout_exercises")
    var workoutExercises: List<WorkoutExercisesDataModelJson>? = null
}
