package com.tellalio.android.argus.api.apis

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The remote app settings (the configuration AZB keeps).
 */
interface AppSettingsApi {

    /** The settings of the app [appId] for its version code, as raw JSON. */
    @GET("v2/appsettings/{appId}")
    fun getAppSettings(@Path("appId") appId: String, @Query("version") versionCode: String): Single<ResponseBody>
}
