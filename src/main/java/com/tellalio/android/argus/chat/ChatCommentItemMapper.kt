package com.tellalio.android.argus.chat

import com.tellalio.android.argus.api.model.ChatComment
import com.tellalio.android.argus.api.model.ChatComments
import com.stfalcon.chatkit.commons.models.IUser

interface ChatCommentItemMapper {
    fun map(it: ChatComments): List<ChatCommentItem>
    fun map(it: ChatComment): ChatCommentItem

    class Default(val users: Set<IUser>): ChatCommentItemMapper {
        override fun map(it: ChatComments): List<ChatCommentItem> {
            return it.comments.map { comment ->  map(comment)}
        }

        override fun map(it: ChatComment): ChatCommentItem {
            val imageUrl: String? = it.images?.takeIf { images ->  images.isNotEmpty()}?.get(0)
            return ChatCommentItem(it.id, IUserList.getById(users, it.from?.id),
                    it.comment,
                    it.timestamp,
                    imageUrl
            )
        }
    }
}
