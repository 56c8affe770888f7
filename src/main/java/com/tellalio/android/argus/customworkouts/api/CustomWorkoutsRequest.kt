/*
 * Fetches the custom workouts for the given session with a GET and parses the reply into a
 * CustomWorkoutsResponse. Error payloads are checked before the reply is mapped.
 */
package com.tellalio.android.argus.customworkouts.api

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.api.request.MappedResponseRequest
import java.io.IOException
import java.io.InputStream

class CustomWorkoutsRequest(session: Session) : MappedResponseRequest<CustomWorkoutsResponse>("GET", session){

    override fun getEncodedPath(): String {
        return "v2/data/custom_workouts";
    }

    override fun getResponseType(): Class<CustomWorkoutsResponse> {
        return CustomWorkoutsResponse::class.java;
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): CustomWorkoutsResponse {
        return try {
            val mapper = getSharedObjectMapper()
            // The body is read into a tree first, so an error payload can be detected before it is
            // mapped onto the response type.
            val responseNode = mapper.readTree(response)
            AbstractAPIRequest.ensureNotErrorOrThrowException(responseNode)
            val mappedResponse = mapper.treeToValue(responseNode, responseType)
            mappedResponse
        } catch (e: IOException) {
            throw APIException(e)
        }
    }
}
