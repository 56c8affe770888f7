package com.tellalio.android.argus.chat

import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.IUser
import com.stfalcon.chatkit.commons.models.MessageContentType
import java.util.Date

class ChatCommentItem(private val id: String, private val user: IUser?,
                      val comment: String?,
                      val timestamp: Long,
                      val image: String? = null): IMessage, MessageContentType.Image {
    
    override fun getId(): String = id
    
    override fun getUser(): IUser? = user
    
    override fun getCreatedAt(): Date = Date(timestamp)
    
    override fun getText(): String? = comment
    
    override fun getImageUrl(): String? = image
    
    fun isImageComment(): Boolean = imageUrl != null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ChatCommentItem

        if (id != other.id) return false

        if (user != other.user) return false
        if (comment != other.comment) return false
        if (timestamp != other.timestamp) return false
        if (image != other.image) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + (comment?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (image?.hashCode() ?: 0)
        return result
    }
}
