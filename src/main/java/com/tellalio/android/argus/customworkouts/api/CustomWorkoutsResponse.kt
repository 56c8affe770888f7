package com.tellalio.android.argus.customworkouts.api

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

/**
 * The server's list of the user's custom workouts, wrapped in "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CustomWorkoutsResponse {
    @field:JsonProperty("data")
    var data: List<WorkoutDetailsDataModel> = emptyList()
}
