package com.tellalio.android.argus.chat

import com.stfalcon.chatkit.commons.models.IUser

/** Looks users up in a set by id. */
object IUserList {
    /** The user with the id, or null (also for a null id). */
    fun getById(users: Set<IUser>, id: String?): IUser? = id?.let { users.firstOrNull { user -> user.id == it } }
}
