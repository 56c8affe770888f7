/*
 * Creates a medicine with a POST: the held Medicine goes out as JSON in one "json" parameter, and
 * the reply is error-checked as a JSON tree before being mapped back to a Medicine.
 */
package com.tellalio.android.argus.medicines.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.io.InputStream

/**
 * Request that adds a new medicine entered by the user.
 *
 * The medicine is sent serialized as JSON in the "json" parameter.
 */
class AddMedicineRequestPost(var mMedicine: Medicine) : AbstractAPIRequest<Medicine>("POST") {

    override fun getHttpParameters(): Map<String, String> {
        var ret: MutableMap<String, String> = HashMap()
        var json: String? = null
        try {
            // Uses a fresh ObjectMapper rather than the shared one; a serialization failure is
            // only logged, leaving json null.
            json = ObjectMapper().writeValueAsString(mMedicine)
        } catch (e: JsonProcessingException) {
            Log.e("LOG_TAG", "Exception in POST REQUEST", e)
        }

        // A null json falls back to the empty object "{}", so the parameter is always present.
        ret.put("json", json ?: "{}")
        return ret
    }

    override fun parseResponse(response: InputStream): Medicine {
        try {
            val mapper = AbstractAPIRequest.getSharedObjectMapper()
            val tree = mapper.readTree(response)
            ensureNotErrorOrThrowException(tree)
            return mapper.treeToValue(tree, Medicine::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }

    }

    override fun getEncodedPath(): String = "v2/glucose/items"
}
