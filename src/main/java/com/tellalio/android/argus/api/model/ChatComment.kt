/*
 * A single chat comment whose text, author and images may be absent.
 */
package com.tellalio.android.argus.api.model

data class ChatComment(
    val id: String,
    val comment: String?,
    val from: ChatCommentFrom?,
    val timestamp: Long,
    val images: List<String>?,
)
