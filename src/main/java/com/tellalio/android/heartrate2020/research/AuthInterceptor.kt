/*
 * Adds a bearer Authorization header and a fixed X-Client-UUID header to every request an OkHttp
 * client sends, then passes the rebuilt request on down the chain.
 */
package com.tellalio.android.heartrate2020.research

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor:Interceptor{

    val token:String by lazy {
        "YOUR_API_TOKEN"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val requestBuilder = original.newBuilder()
            .addHeader("Authorization", "Bearer $token")
            .addHeader("X-Client-UUID", "android_id")

        val request = requestBuilder.build()
        return chain.proceed(request)
    }
}
