/*
 * Supplies lazily built Retrofit instances, each with its own OkHttp client. Every client comes
 * from API.getInstance().createBuilder() and gets a BodyErrorInterceptor appended. Every instance
 * uses the RxJava2 call adapter and the Gson converter, and the instances differ only in base URL.
 */
package com.tellalio.android.argus.api

import com.tellalio.android.argus.api.interceptors.BodyErrorInterceptor
import com.tellalio.android.argus.core.BuildConfig

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    private const val LOG_TAG = "RetrofitProvider"

    /**
     * The base URL comes from BuildConfig.API_SERVER; nothing is built until the first access.
     */
    val RETROFIT: Retrofit by lazy {
        val okHttpBuilder = API.getInstance().createBuilder()
        addBodyErrorInterceptor(okHttpBuilder)
        return@lazy Retrofit.Builder()
                .baseUrl(BuildConfig.API_SERVER.toString())
                .client(okHttpBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    /**
     * Builds a second, independent OkHttp client and Retrofit for a fixed base URL, sharing no
     * client with RETROFIT.
     */
    val TEST_2_RETROFIT: Retrofit by lazy {
        val okHttpBuilder = API.getInstance().createBuilder()
        addBodyErrorInterceptor(okHttpBuilder)
        return@lazy Retrofit.Builder()
                .baseUrl("https://test-server.example")
                .client(okHttpBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    /**
     * Appends to the application interceptor list, so BodyErrorInterceptor runs after any
     * interceptors createBuilder already added.
     */
    private fun addBodyErrorInterceptor(okHttpBuilder: OkHttpClient.Builder) {
        okHttpBuilder.interceptors().add(BodyErrorInterceptor())
    }
}
