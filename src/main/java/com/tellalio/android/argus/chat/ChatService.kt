package com.tellalio.android.argus.chat

import com.tellalio.android.argus.api.model.ChatComment
import com.tellalio.android.argus.api.model.ChatCommentPostRequest
import com.tellalio.android.argus.api.model.ChatComments
import com.tellalio.android.argus.api.model.ChatFriend
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * The coach chat: the comments of a chat, posting one, the default chat friend, the unread count and
 * the coach off-hours banner.
 */
interface ChatService {
    fun getComments(userId: String): Single<ChatComments>
    fun getCommentsAndMarkAsRead(userId: String): Single<ChatComments>
    fun postComment(userId: String, comment: ChatCommentPostRequest): Single<ChatComment>
    fun getDefaultFriend(): Maybe<ChatFriend>
    fun getUnreadCommentsCount(userId: String): Single<Int>
    fun getCoachBanner(): Single<CoachOffHoursBannerApiModel>
    fun shouldBannerBeVisible(model: CoachOffHoursBannerApiModel): Boolean
}
