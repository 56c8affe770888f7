package com.tellalio.android.argus.chat

import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessagesListAdapter

/**
 * The chat list adapter; it tells whether a polled message is new or changed, so polling updates
 * only what differs.
 */
class CustomMessagesListAdapter<MESSAGE : IMessage>(
    senderId: String,
    holders: MessageHolders,
    imageLoader: ImageLoader
) : MessagesListAdapter<MESSAGE>(senderId, holders, imageLoader) {

    /** True when the list has no message with this id, or its message differs. */
    fun shouldUpdate(message: MESSAGE): Boolean {
        val position = getMessagePositionById(message.id)
        return position < 0 || items[position] != message
    }
}
