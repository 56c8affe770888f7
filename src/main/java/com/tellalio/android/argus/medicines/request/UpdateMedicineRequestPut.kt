/*
 * Updates a medicine with a PUT: unlike the add request, the Medicine travels as a JSON request
 * body rather than a form parameter, and the reply is parsed back into a Medicine.
 */
package com.tellalio.android.argus.medicines.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.medicines.model.Medicine
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.io.InputStream
import okhttp3.RequestBody

/**
 * Request that updates an existing medicine added by the user.
 *
 * The medicine is sent as the JSON request body.
 */
class UpdateMedicineRequestPut(internal var medicine: Medicine) : AbstractAPIRequest<Medicine>("PUT") {

    override fun getRequestBody(): RequestBody {
        // Converts to a tree, then to a string, both with the shared mapper; a failure here is not
        // caught and propagates to the caller.
        val json = AbstractAPIRequest.getSharedObjectMapper().valueToTree<JsonNode>(medicine)
        val encodedJson = AbstractAPIRequest.getSharedObjectMapper().writeValueAsString(json)
        return RequestBody.create(APIRequest.JSON_MEDIA_TYPE, encodedJson)
    }

    override fun parseResponse(response: InputStream): Medicine {
        try {
            val mapper = AbstractAPIRequest.getSharedObjectMapper()
            val jsonNode = mapper.readTree(response)
            AbstractAPIRequest.ensureNotErrorOrThrowException(jsonNode)
            return mapper.treeToValue(jsonNode, Medicine::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }

    }

    /**
     * This is the same path used to add and list medicines; the PUT method, not the path, selects
     * the update.
     */
    override fun getEncodedPath(): String = "v2/glucose/items"
}
