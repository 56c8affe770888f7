package com.tellalio.android.argus.api.model

/** Response to a photo upload request: the photo's id and link. */
data class PhotoUploadResponse(
    val id: String? = null,
    val href: String? = null
)
