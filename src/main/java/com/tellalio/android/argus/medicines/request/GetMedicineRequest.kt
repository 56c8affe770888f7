/*
 * Fetches all of the user's medicines with a GET on the item collection and parses the reply into
 * a MedicineListModel.
 */
package com.tellalio.android.argus.medicines.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.medicines.model.MedicineListModel
import java.io.IOException
import java.io.InputStream

/**
 * Request that fetches the list of all synced medicines added by the user.
 */
class GetMedicineRequest : AbstractAPIRequest<MedicineListModel>("GET") {

    override fun parseResponse(response: InputStream): MedicineListModel {
        try {
            val mapper = AbstractAPIRequest.getSharedObjectMapper()
            val tree = mapper.readTree(response)
            // The check runs on the raw tree before mapping, so it sees the body exactly as the
            // server sent it.
            AbstractAPIRequest.ensureNotErrorOrThrowException(tree)
            return mapper.treeToValue(tree, MedicineListModel::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }

    }

    override fun getEncodedPath(): String = "v2/glucose/items"
}
