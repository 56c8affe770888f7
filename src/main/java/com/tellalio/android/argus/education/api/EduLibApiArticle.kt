package com.tellalio.android.argus.education.api

import com.google.gson.annotations.SerializedName

// === C O N T E N T  D T O S ===

//  E D U  L I B  A R T I C L E

data class EduLibApiArticle(
        val id: String?,
        @SerializedName("article_name") val name: String?,
        @SerializedName("article_body") val body: String?,
        @SerializedName("article_hero_image") val heroImages: List<EduLibApiImage>? = arrayListOf(),
        @SerializedName("article_thumbnail") val thumbnails: List<EduLibApiImage>? = arrayListOf(),
        @SerializedName("article_category_image") val categoryImages: List<EduLibApiImage>? = arrayListOf(),
        @SerializedName("author") val authorIds: List<String>? = arrayListOf(),
)
