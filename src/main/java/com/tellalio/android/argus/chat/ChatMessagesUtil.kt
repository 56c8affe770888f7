package com.tellalio.android.argus.chat

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Patterns
import android.view.View
import android.widget.TextView

/**
 * Helpers for clickable links in chat messages.
 */
class ChatMessagesUtil {

    companion object {

        /**
         * Make the link clickable.
         */
        fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
            val start = strBuilder.getSpanStart(span)
            val end = strBuilder.getSpanEnd(span)
            val flags = strBuilder.getSpanFlags(span)
            val clickable = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    span.onClick(widget)
                }
            }
            strBuilder.setSpan(clickable, start, end, flags)
            strBuilder.removeSpan(span)
        }

        fun TextView.setTextWithLinkSupport(fullText: String, callback: (String) -> Unit) {
            val spannable = SpannableString(fullText)
            val matcher = Patterns.WEB_URL.matcher(spannable)
            while (matcher.find()) {
                val url = spannable.toString().substring(matcher.start(), matcher.end())
                spannable.setSpan(object : URLSpan(fullText) {
                    override fun onClick(widget: View) {
                        callback(url)
                    }
                }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            text = spannable
            movementMethod = LinkMovementMethod.getInstance()
        }

    }
}
