package com.tellalio.android.argus.api.model

/**
 * One health record of the client questionnaire: the answers as the server stores them (answer
 * key to value).
 */
data class HealthRecordsClientQuestionnaire(val map: Map<String, Any>) {

    /** The questionnaire counts as completed once the record holds answers. */
    val isCompleted: Boolean
        get() = map.keys.any { it != "id" && it != "userId" && it != "created" && it != "modified" }
}
