/*
 * Fills the chat rows of coach and user comments for the chatkit message list. Both holders call
 * the shared bindComment for the text, image and time, and the coach holder also sets the avatar.
 * Each view is set to shown or hidden on every bind because rows are reused.
 */
package com.tellalio.android.argus.chat

import android.content.Intent
import android.net.Uri
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.stfalcon.chatkit.messages.MessageHolders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.chat.ChatMessagesUtil.Companion.setTextWithLinkSupport

/** Fills a chat row: the text with clickable links, the photo of an image comment and the time. */
private fun bindComment(itemView: View, message: ChatCommentItem, holder: MessageHolders.BaseMessageViewHolder<*>) {
    val text = itemView.findViewById<TextView>(R.id.messageText)
    val image = itemView.findViewById<ImageView>(R.id.messageImage)
    val time = itemView.findViewById<TextView>(R.id.messageTime)
    val comment = message.comment
    // A null or empty comment hides the text view, which leaves an image comment showing only its
    // photo.
    if (comment.isNullOrEmpty()) {
        text.visibility = View.GONE
    } else {
        text.visibility = View.VISIBLE
        // Links in the comment open through an ACTION_VIEW intent on the row's context, with the
        // tapped URL parsed as the data.
        text.setTextWithLinkSupport(comment) { url ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            itemView.context.startActivity(intent)
        }
    }
    // Visibility is set in both branches so that a reused row does not keep a photo from a message
    // it showed before.
    if (message.isImageComment()) {
        image.visibility = View.VISIBLE
        // The photo loads only when the holder has an image loader.
        holder.imageLoader?.loadImage(image, message.imageUrl, null)
    } else {
        image.visibility = View.GONE
    }
    // The time follows the device's 12- or 24-hour setting, because the format comes from the
    // row's context.
    time.text = DateFormat.getTimeFormat(itemView.context).format(message.createdAt)
}

/** A comment of the coach. */
class CustomIncomingMessageHolder(itemView: View) :
    MessageHolders.IncomingTextMessageViewHolder<ChatCommentItem>(itemView) {

    override fun onBind(message: ChatCommentItem) {
        bindComment(itemView, message, this)
        val avatar = itemView.findViewById<ImageView>(R.id.messageUserAvatar)
        val url = message.user?.avatar
        // With no avatar URL, the bundled default picture replaces any avatar a reused row still
        // holds.
        if (url != null) {
            imageLoader?.loadImage(avatar, url, null)
        } else {
            avatar.setImageResource(R.drawable.avatar_default_85x98)
        }
    }
}

/** A comment of the user. */
class CustomOutcomingMessageHolder(itemView: View) :
    MessageHolders.OutcomingTextMessageViewHolder<ChatCommentItem>(itemView) {

    override fun onBind(message: ChatCommentItem) {
        bindComment(itemView, message, this)
    }
}
