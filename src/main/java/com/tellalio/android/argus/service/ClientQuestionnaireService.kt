package com.tellalio.android.argus.service

import com.tellalio.android.argus.api.model.HealthRecordsClientQuestionnaire
import com.tellalio.android.argus.api.model.UserProfile
import io.reactivex.Single

/**
 * The client questionnaire answers kept in the user's health records.
 */
interface ClientQuestionnaireService {

    /** All the answers of the user merged into one record (later records win). */
    fun getClientQuestionnaire(): Single<HealthRecordsClientQuestionnaire>

    /** The user's health records, oldest first. */
    fun getHealthRecordsClientQuestionnaires(): Single<List<HealthRecordsClientQuestionnaire>>

    /**
     * Stores the answers: updates the user's record when there is one, else creates it. The
     * result tells whether it worked and which ("Created"/"Updated").
     */
    fun postPutClientQuestionnaire(userProfile: UserProfile, answers: Map<String, Any>): Single<PromoCodeServiceResponse>
}
