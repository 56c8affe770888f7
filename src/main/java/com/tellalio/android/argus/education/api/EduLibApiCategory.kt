package com.tellalio.android.argus.education.api

import com.google.gson.annotations.SerializedName

//  E D U  L I B  C A T E G O R Y

data class EduLibApiCategory(
        val id: String?,
        val title: String?,
        @SerializedName("courses") val courseIds: List<String>? = arrayListOf(),
        @SerializedName("articles") val articleIds: List<String>? = arrayListOf(),
        @SerializedName("cell_display_type") val displayType: EduLibApiDisplayType?
)
