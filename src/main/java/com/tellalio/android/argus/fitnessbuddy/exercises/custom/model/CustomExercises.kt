package com.tellalio.android.argus.fitnessbuddy.exercises.custom.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The list of custom exercises, as the server wraps it in "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CustomExercises {
    @field:JsonProperty("data")
    var data: List<CustomExercise> = emptyList()
}
