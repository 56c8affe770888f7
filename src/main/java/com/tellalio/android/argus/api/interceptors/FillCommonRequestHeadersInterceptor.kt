/*
 * Adds the shared request headers to each outgoing request, picking per URL whether the header set
 * is built with the default session or without one.
 */
package com.tellalio.android.argus.api.interceptors

import android.net.Uri
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.RequestFactoryImpl
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LOG_TAG
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class FillCommonRequestHeadersInterceptor : Interceptor {
    /**
     * One factory is created per interceptor and reused for every request it handles.
     */
    private val requestFactory = RequestFactoryImpl()
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.d(LOG_TAG, request.url.toString())
        val builder = request.newBuilder()
        val requestBuilder: Request.Builder
        // The OkHttp URL is reparsed as an Android Uri for areHeadersRequired; when it returns
        // true, the default session is handed to the factory along with the builder.
        requestBuilder = if (API.getInstance().areHeadersRequired(Uri.parse(request.url.toString()))) {
            requestFactory.createCommonRequestBuilder(SessionController.getDefaultSession(), builder)
        } else {
            requestFactory.createCommonRequestBuilder(builder)
        }
        return chain.proceed(requestBuilder.build())
    }
}
