package com.tellalio.android.argus.api.model

data class ChatComments(
    val comments: List<ChatComment>,
) {

    companion object {
        /**
         * The ids of the comments; keeps the comment order and any duplicate ids.
         */
        fun getIds(comments: ChatComments) = comments.comments.map { it.id }
    }

}
