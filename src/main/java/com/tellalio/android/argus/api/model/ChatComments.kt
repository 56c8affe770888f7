package com.tellalio.android.argus.api.model

data class ChatComments(
    val comments: List<ChatComment>,
) {

    companion object {
        /**
         * Declared inside the companion, so callers must import it. Keeps the comment order and
         * any duplicate ids.
         */
        fun ChatComments.getIds() = comments.map { it.id }
    }

}
