package com.tellalio.android.argus.api.apis

import com.tellalio.android.argus.api.model.AnalyticsEvent
import com.tellalio.android.argus.api.model.EventsPostRequest
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Analytics events of the app.
 */
interface EventsApi {

    /** Sends a batch of cached events. */
    @POST("v2/events")
    fun postEvents(@Body request: EventsPostRequest): Completable

    @POST("v2/events/single")
    fun postSingleEvent(@Body event: AnalyticsEvent): Single<ResponseBody>
}
