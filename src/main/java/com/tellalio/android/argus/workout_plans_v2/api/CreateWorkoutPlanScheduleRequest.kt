/*
 * Sends a POST to v2/data/scheduled_workouts/ with the default session. The schedule is serialized
 * by Jackson into the json form parameter, and the reply is mapped back into a
 * WorkoutPlanScheduleJson.
 */
package com.tellalio.android.argus.workout_plans_v2.api

import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

class CreateWorkoutPlanScheduleRequest(val `workout`: WorkoutPlanScheduleJson) : MappedResponseRequest<WorkoutPlanScheduleJson>("POST", SessionController.getDefaultSession()) {

    override fun getHttpParameters(): MutableMap<String, String> {
        val parameters: MutableMap<String, String> = HashMap<String, String>()
        val mapper: ObjectMapper = ObjectMapper()
        // If serialization fails, the error is only logged and the map is returned empty, so the
        // request still goes out without a json parameter.
        try {
            val workoutJson: String = mapper.writeValueAsString(`workout`)
            parameters.put("json", workoutJson)
        } catch (e: JsonProcessingException) {
            Log.e("EditExerciseRequest", "Failed to prepare json", e)
        }
        return parameters
    }

    override fun getResponseType(): Class<WorkoutPlanScheduleJson> {
        return WorkoutPlanScheduleJson::class.java
    }

    override fun getEncodedPath(): String? {
        return "v2/data/scheduled_workouts/"
    }
}
