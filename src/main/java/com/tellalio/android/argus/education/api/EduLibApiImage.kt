package com.tellalio.android.argus.education.api

import com.google.gson.annotations.SerializedName

//  E D U  L I B  I M A G E

/**
 * One size of a library picture (hero image, thumbnail, author photo, ...).
 */
data class EduLibApiImage(
        val url: String?,
        val width: Int? = null,
        val height: Int? = null,
        @SerializedName("mime_type") val mimeType: String? = null
)
