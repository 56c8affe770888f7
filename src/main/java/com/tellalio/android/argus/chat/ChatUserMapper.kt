package com.tellalio.android.argus.chat

import com.stfalcon.chatkit.commons.models.IUser
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.model.ChatCommentFrom
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.api.model.UserProfile

/** Turns the app's users into chat users, with their profile picture url. */
class ChatUserMapper {

    fun map(profile: UserProfile): ChatUser {
        val id = profile.id ?: ""
        return ChatUser(id, profile.name, pictureOf(id))
    }

    fun map(user: User): ChatUser = ChatUser(user.id ?: "", user.name, pictureOf(user.id))

    /** The distinct authors of comments; comments without an author are left out. */
    fun map(authors: List<ChatCommentFrom?>): Set<IUser> =
        authors.filterNotNull().map { ChatUser(it.id, it.name, pictureOf(it.id)) }.toSet()

    private fun pictureOf(id: String?): String? =
        if (id.isNullOrEmpty()) null else API.getUserProfilePictureUrl(id, AVATAR_SIZE_PX)?.toString()

    companion object {
        private const val AVATAR_SIZE_PX = 200
    }
}
