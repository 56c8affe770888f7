/*
 * Builds a POST request on the default session that creates a curriculum for a user and maps the
 * reply to UserCurriculumModel. The start date goes as epoch milliseconds inside a JSON object,
 * which is itself sent as a string under the single parameter "json". The path joins the type and
 * the user id.
 */
package com.tellalio.android.argus.diabetesCalendar.api

import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel
import com.tellalio.android.argus.utils.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import java.util.Date
import java.util.HashMap

class CreateUserCurriculumRequest(
        var userId: String,
        var startdate: Date,
        var type: String
) : MappedResponseRequest<UserCurriculumModel>(
        "POST", SessionController.getDefaultSession()
) {
    override fun getHttpParameters(): MutableMap<String, String>? {
        val params: MutableMap<String, String> = HashMap()
        val param: MutableMap<String, Any> = HashMap()

        // Date.time gives milliseconds since the epoch, so the server receives a number and not a
        // formatted date.
        param["start_timestamp"] = startdate.time
        val mapper = ObjectMapper()
        try {
            val json = mapper.writeValueAsString(param)
            params["json"] = json
        } catch (e: JsonProcessingException) {
            // If serialization fails, the key "json" is never set and the method returns the empty
            // map.
            Log.e("EditExerciseRequest", "Failed to prepare json", e)
        }
        return params
    }

    override fun getEncodedPath(): String? {
        // With type "diet" and userId "42", this gives "v2/curriculum/diet/42" before URL
        // encoding.
        val path  = String.format("v2/curriculum/%1\$s/%2\$s", type, userId)
        return AbstractAPIRequest.formatURLEncoded(path)
    }

    override fun getResponseType(): Class<UserCurriculumModel> {
        return UserCurriculumModel::class.java
    }
}
