/*
 * Reads and writes the user's client questionnaire answers through the questionnaire API. Each
 * read wraps every health record. A write fetches the records again and updates the last one by
 * its "id", or creates a record when there is none or the last has no id.
 */
package com.tellalio.android.argus.service

import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.ClientQuestionnaireApi
import com.tellalio.android.argus.api.model.HealthRecordsClientQuestionnaire
import com.tellalio.android.argus.api.model.UserProfile
import io.reactivex.Single

class ClientQuestionnaireServiceImpl @JvmOverloads constructor(
    private val api: ClientQuestionnaireApi = ApiProvider.CLIENT_QUESTIONNAIRE_API
) : ClientQuestionnaireService {

    override fun getClientQuestionnaire(): Single<HealthRecordsClientQuestionnaire> =
        getHealthRecordsClientQuestionnaires().map { records ->
            val merged = LinkedHashMap<String, Any>()
            // putAll runs in list order, so later values win: {a=1} then {a=2, b=3} merge to {a=2,
            // b=3}.
            records.forEach { merged.putAll(it.map) }
            // An empty record list gives an empty map, not an error.
            HealthRecordsClientQuestionnaire(merged)
        }

    override fun getHealthRecordsClientQuestionnaires(): Single<List<HealthRecordsClientQuestionnaire>> =
        api.getHealthRecords().map { records -> records.map { HealthRecordsClientQuestionnaire(it) } }

    override fun postPutClientQuestionnaire(userProfile: UserProfile, answers: Map<String, Any>): Single<PromoCodeServiceResponse> {
        // Copied so that adding userId leaves the caller's map unchanged.
        val body = LinkedHashMap<String, Any>(answers)
        userProfile.id?.let { body["userId"] = it }
        // Only the last record's "id" is checked, as text.
        return api.getHealthRecords().flatMap { records ->
            val existingId = records.lastOrNull()?.get("id")?.toString()
            if (existingId != null) {
                // API failures fail the Single instead of giving a response.
                api.putHealthRecord(existingId, body).map { PromoCodeServiceResponse(true, "Updated") }
            } else {
                api.postHealthRecord(body).map { PromoCodeServiceResponse(true, "Created") }
            }
        }
    }
}
