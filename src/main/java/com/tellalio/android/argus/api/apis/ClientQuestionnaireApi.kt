/*
 * Retrofit declarations for reading, creating and replacing the client questionnaire records, with
 * each answer set passed as a loose string-keyed map instead of a typed model.
 */
package com.tellalio.android.argus.api.apis

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The user's health records holding the client questionnaire answers.
 */
interface ClientQuestionnaireApi {

    @GET("v2/healthrecords/clientquestionnaire")
    fun getHealthRecords(): Single<List<Map<String, Any>>>

    @POST("v2/healthrecords/clientquestionnaire")
    fun postHealthRecord(@Body answers: Map<String, @JvmSuppressWildcards Any>): Single<ResponseBody>

    /**
     * PUT replaces the record named by id, while POST above creates one without an id.
     */
    @PUT("v2/healthrecords/clientquestionnaire/{id}")
    fun putHealthRecord(@Path("id") id: String, @Body answers: Map<String, @JvmSuppressWildcards Any>): Single<ResponseBody>
}
