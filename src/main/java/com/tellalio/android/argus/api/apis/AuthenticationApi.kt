package com.tellalio.android.argus.api.apis

import com.tellalio.android.argus.api.model.EmailExistsResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Account lookups made before signing in or up.
 */
interface AuthenticationApi {

    @GET("v2/users/exists")
    fun getEmailExists(@Query("email") email: String): Single<EmailExistsResponse>
}
