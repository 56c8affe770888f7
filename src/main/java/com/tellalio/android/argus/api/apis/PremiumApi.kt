package com.tellalio.android.argus.api.apis

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET

/**
 * The premium (subscription) status of the current user.
 */
interface PremiumApi {

    /** The status as raw JSON (parsed into PremiumStatus by the caller). */
    @get:GET("v2/premium/status")
    val premiumStatus: Single<ResponseBody>
}
