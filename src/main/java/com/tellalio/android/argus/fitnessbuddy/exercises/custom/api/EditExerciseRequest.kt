/*
 * Sends a PUT that updates a custom exercise at a path ending in exerciseId, which is 0 when the
 * caller passes none. Unlike creation, the exercise is sent as a "json" HTTP parameter rather than
 * a body, and the reply is parsed as a CustomExercise.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.api

import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.utils.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

class EditExerciseRequest(val exercise: CustomExercise, val userId: String?, val exerciseId: Long = 0): MappedResponseRequest<CustomExercise>("PUT", SessionController.getDefaultSession()) {
    override fun getHttpParameters(): Map<String, String> {
        val map = HashMap<String, String>()
        // A fresh ObjectMapper is built on each call, so the configuration of the shared mapper
        // does not apply here.
        val mapper = ObjectMapper()
        try {
            val json = mapper.writeValueAsString(exercise)
            map["json"] = json
        } catch (ignored: JsonProcessingException) {
            // On failure only a log entry is written and the empty map is returned, so the request
            // is sent without the json parameter.
            Log.e("EditExerciseRequest", "Failed to prepare json", ignored)
        }
        return map
    }

    override fun getEncodedPath(): String {
        return "v2/data/custom_exercises/$exerciseId"
    }

    override fun getResponseType(): Class<CustomExercise> {
        return CustomExercise::class.java
    }
}
