/*
 * Declares Retrofit GET calls whose whole endpoint comes from the @Url argument, each emitting one
 * parsed DTO list as an RxJava Single.
 */
package com.tellalio.android.argus.education.api

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

interface EduLibApi {

    @GET
    fun getCategories(
            @Url url: String,
    ): Single<List<EduLibApiCategory>>

    @GET
    fun getArticles(
            @Url url: String,
    ): Single<List<EduLibApiArticle>>

    @GET
    fun getCourses(
            @Url url: String
    ): Single<List<EduLibApiCourse>>

    @GET
    fun getAuthors(
            @Url url: String
    ): Single<List<EduLibApiAuthor>>

}
