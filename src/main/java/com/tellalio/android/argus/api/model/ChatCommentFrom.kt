/*
 * Identifies a comment's author, whose display name may be absent.
 */
package com.tellalio.android.argus.api.model

data class ChatCommentFrom(
    val id: String,
    val name: String?,
)
