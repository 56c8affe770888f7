/*
 * Form-encoded POST asking for an access token of the food recognition service.
 */
package com.tellalio.android.argus.api.apis

import com.tellalio.android.argus.api.model.FoodLensToken
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Tokens for the food recognition (FoodLens) service.
 */
interface FoodLensApi {

    /**
     * The grant type is sent as the grant_type form field.
     */
    @FormUrlEncoded
    @POST("v2/foodlens/token")
    fun getAccessToken(@Field("grant_type") grantType: String): Single<FoodLensToken>
}
