package com.tellalio.android.argus.fitnessbuddy.exercises.storage.json

import com.google.gson.annotations.SerializedName

/**
 * One exercise of the bundled catalogue JSON. Flags ("pro", "video", ...) arrive as strings such as
 * "1" or "0".
 */
data class ExerciseJson(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("body_part") val primaryCategory: String? = null,
    @SerializedName("difficulty") val difficulty: String? = null,
    @SerializedName("description") val description: List<String> = emptyList(),
    @SerializedName("params") val params: List<String> = emptyList(),
    @SerializedName("video") val video: String? = null,
    @SerializedName("old_video") val oldVideo: String? = null,
    @SerializedName("primary_muscle") val primaryMuscle: String? = null,
    @SerializedName("pro") val pro: String? = null,
    @SerializedName("asn") val asn: String? = null,
    @SerializedName("wht") val wht: String? = null,
    @SerializedName("main_exclude") val mainExclude: String? = null,
    @SerializedName("wht_time_code") val whtTimeCode: String? = null,
    @SerializedName("asn_time_code") val asnTimeCode: String? = null,
    @SerializedName("equipment") val equipmentCategories: List<String> = emptyList(),
    @SerializedName("other_body_parts") val otherCategories: List<String> = emptyList(),
    @SerializedName("other_muscles") val otherMuscles: List<String> = emptyList()
)
