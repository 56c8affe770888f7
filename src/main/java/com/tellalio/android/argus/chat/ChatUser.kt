package com.tellalio.android.argus.chat

import com.stfalcon.chatkit.commons.models.IUser

data class ChatUser(val userId: String, val userName: String?, val photo: String? = null): IUser {
    override fun getId(): String = userId

    override fun getName(): String? = userName

    override fun getAvatar(): String? = photo
}
