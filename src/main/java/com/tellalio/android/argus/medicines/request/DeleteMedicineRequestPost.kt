/*
 * Deletes one medicine by id with a DELETE to the item path, and maps the error-checked JSON reply
 * to a Medicine.
 */
package com.tellalio.android.argus.medicines.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.medicines.model.Medicine
import java.io.IOException
import java.io.InputStream

/**
 * Request that deletes a medicine added by the user, identified by its id.
 *
 * The response is JSON encoded.
 */
class DeleteMedicineRequestPost(private val medicineId: String) : AbstractAPIRequest<Medicine>("DELETE") {

    /**
     * The id fills the %s slot, so id "42" gives "v2/glucose/items/42".
     */
    override fun getEncodedPath(): String = formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, medicineId)

    override fun parseResponse(response: InputStream): Medicine {
        try {
            val mapper = AbstractAPIRequest.getSharedObjectMapper()
            val tree = mapper.readTree(response)
            ensureNotErrorOrThrowException(tree)
            return mapper.treeToValue(tree, Medicine::class.java)
        } catch (e: IOException) {
            // JsonProcessingException is an IOException, so parse and mapping failures also
            // surface as APIException.
            throw APIException(e)
        }

    }

    companion object {
        private const val ENCODED_PATH_FORMAT_FOR_USER = "v2/glucose/items/%s"
    }
}
