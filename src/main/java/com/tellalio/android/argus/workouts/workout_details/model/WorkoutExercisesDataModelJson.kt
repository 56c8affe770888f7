package com.tellalio.android.argus.workouts.workout_details.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One exercise of a premade workout: the catalogue exercise id and, as a JSON string, its
 * instructions and parameters (read as a WorkoutExerciseJsonModel).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WorkoutExercisesDataModelJson {

    @JsonProperty("exercise_id")
    var exerciseId: String = "0"

    @JsonProperty("workout_exercise_json")
    var mWorkoutExerciseJson: String = "{}"
}
