/*
 * Builds the POST that creates a custom exercise on the server. The exercise becomes a JSON tree
 * through the shared object mapper, gets a user_id field, and is sent as a JSON body to the custom
 * exercises endpoint. The reply is read back as a CustomExercise.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.api

import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import okhttp3.RequestBody

class CreateExerciseRequest(val exercise: CustomExercise, val userId: String?) : MappedResponseRequest<CustomExercise>("POST", SessionController.getDefaultSession()) {
    override fun getRequestBody(): RequestBody {
        val exerciseJson = getSharedObjectMapper().valueToTree<JsonNode>(exercise) as ObjectNode
        // put replaces any user_id the serialized exercise already had; with Jackson a null userId
        // is written as JSON null.
        exerciseJson.put("user_id", userId)
        val body = getSharedObjectMapper().writeValueAsString(exerciseJson)
        return RequestBody.create(APIRequest.JSON_MEDIA_TYPE, body)
    }

    override fun getResponseType(): Class<CustomExercise> {
        return CustomExercise::class.java
    }

    override fun getEncodedPath(): String {
        return "v2/data/custom_exercises"
    }
}
