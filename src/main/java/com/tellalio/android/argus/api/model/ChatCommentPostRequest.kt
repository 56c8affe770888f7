/*
 * Body for posting a comment, where images default to an empty list.
 */
package com.tellalio.android.argus.api.model

data class ChatCommentPostRequest(
    val comment: String,
    val images: List<String> = emptyList(),
)
