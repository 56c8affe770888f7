/*
 * Retrofit declarations for coaching relations and the per-user chat: reading one coaching (the
 * caller's own or by user id), updating it, and listing and posting chat comments. Calls that only
 * need success or failure return Completable; the rest emit one parsed model through Single.
 */
package com.tellalio.android.argus.api.apis

import com.tellalio.android.argus.api.model.ChatComment
import com.tellalio.android.argus.api.model.ChatCommentPostRequest
import com.tellalio.android.argus.api.model.ChatComments
import com.tellalio.android.argus.api.model.ChatFriends
import com.tellalio.android.argus.api.model.CoachingDetail
import com.tellalio.android.argus.api.model.CoachingDetails
import com.tellalio.android.argus.api.model.UpdateCoachingStatusRequest
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Coaching relations and the coaching chat.
 */
interface CoachingChatApi {

    /** The current user's coaching. */
    @GET("v2/coaching/me")
    fun getCoachingDetail(): Single<CoachingDetail>

    /** The coachings of the current user (as coach or client). */
    @GET("v2/coaching")
    fun getCoachingDetails(): Single<CoachingDetails>

    /**
     * Overload of the no-argument call: the same model, fetched for the given user id instead of
     * the "me" path.
     */
    @GET("v2/coaching/{userId}")
    fun getCoachingDetail(@Path("userId") userId: String): Single<CoachingDetail>

    /**
     * Completable reports only success or error, so no reply body is parsed.
     */
    @PUT("v2/coaching/{userId}")
    fun updateCoachingDetail(@Path("userId") userId: String, @Body request: UpdateCoachingStatusRequest): Completable

    @GET("v2/chat/{userId}/comments")
    fun getComments(@Path("userId") userId: String): Single<ChatComments>

    /**
     * Emits the comment model from the reply, not the request that was sent.
     */
    @POST("v2/chat/{userId}/comments")
    fun postComment(@Path("userId") userId: String, @Body comment: ChatCommentPostRequest): Single<ChatComment>

    @GET("v2/chat/friends")
    fun getFriends(): Single<ChatFriends>
}
