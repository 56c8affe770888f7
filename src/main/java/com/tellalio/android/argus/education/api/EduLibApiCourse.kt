package com.tellalio.android.argus.education.api

import com.google.gson.annotations.SerializedName

// === C O N T E N T  D T O S ===

//  E D U  L I B  C O U R S E

data class EduLibApiCourse(
        val id: String?,
        @SerializedName("course_name") val name: String?,
        @SerializedName("course_description") val description: String?,
        @SerializedName("title_text_color") val titleColor: String? = "#000000",
        @SerializedName("production") val isProduction: Boolean? = false,
        @SerializedName("category_image") val categoryImages: List<EduLibApiImage>? = arrayListOf(),
        @SerializedName("course_overview_image") val overviewImages: List<EduLibApiImage>? = arrayListOf(),
        @SerializedName("articles") val articleIds: List<String>? = arrayListOf(),
        @SerializedName("premium") val isPremium: Boolean? = false
)
