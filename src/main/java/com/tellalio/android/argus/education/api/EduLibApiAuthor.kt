package com.tellalio.android.argus.education.api

import com.google.gson.annotations.SerializedName

//  E D U  L I B  A U T H O R

data class EduLibApiAuthor(
        val id: String,
        @SerializedName("author_name") val name: String?,
        @SerializedName("bio") val bio: String?,
        @SerializedName("author_image") val images: List<EduLibApiImage>? = arrayListOf()
)
