package com.tellalio.android.argus.chat

import android.graphics.Color
import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.model.ChatComment
import com.tellalio.android.argus.api.model.ChatCommentPostRequest
import com.tellalio.android.argus.api.model.ChatComments
import com.tellalio.android.argus.api.model.ChatFriend
import com.tellalio.android.argus.settings.SharedPreferencesHelper
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

class ChatServiceImpl: ChatService {

    override fun getComments(userId: String): Single<ChatComments> {
        return API.getComments(userId)
    }

    override fun getCommentsAndMarkAsRead(userId: String): Single<ChatComments> {
        return getComments(userId).doOnSuccess {
            SharedPreferencesHelper.Chat.setCommentIds(ChatComments.getIds(it).toSet())
        }
    }

    override fun postComment(userId: String, comment: ChatCommentPostRequest): Single<ChatComment> {
        return API.postComment(userId, comment)
    }

    override fun getDefaultFriend(): Maybe<ChatFriend> {
        return API.getFriends().map { it.data }.flatMapObservable { Observable.just(it) }.flatMapIterable { it }
                .filter { it.name == DEFAULT_FRIEND_NAME}.firstElement()
    }

    override fun getUnreadCommentsCount(userId: String): Single<Int> {
        return getComments(userId).flatMap {
            val unreadCount: Int = if (SharedPreferencesHelper.Chat.hasCommentIds()) {
                val previousCommentIds = SharedPreferencesHelper.Chat.getCommentIds()
                calculateUniqueCommentsCount(previousCommentIds.toList() + ChatComments.getIds(it))
            } else {
                0
            }

            Single.just(unreadCount)
        }
    }

    override fun getCoachBanner(): Single<CoachOffHoursBannerApiModel> {
        return Single.just(CoachOffHoursBannerApiModel().apply {
            backgroundColor = -1
            text = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Proin nibh augue, suscipit a, scelerisque sed."
            textColor = Color.parseColor("#6E75A3")
        })
    }

    override fun shouldBannerBeVisible(model: CoachOffHoursBannerApiModel): Boolean {
        return false
    }

    private fun calculateUniqueCommentsCount(allCommentIds: List<String>): Int {
        return allCommentIds.groupBy { it }.filter { it.value.size == ONLY_ONE_IN_COMMENTS_GROUP }.size
    }

    companion object {
        private val API = ApiProvider.COACHING_CHAT_API

        private const val ONLY_ONE_IN_COMMENTS_GROUP = 1
        private const val DEFAULT_FRIEND_NAME = "Test"
    }
}
