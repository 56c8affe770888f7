package com.tellalio.android.argus.api.interceptors

import com.tellalio.android.argus.api.APIServerException
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.fasterxml.jackson.core.JsonProcessingException
import okhttp3.Interceptor
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.Response

/**
 * Checks JSON bodies for API error payloads without changing the response content.
 */
internal class BodyErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        var response = chain.proceed(originalRequest)
        val mapper = ObjectMapperProvider.getSharedJsonInstance()
        val body = response.body
        if (body != null) {
            val contentType = body.contentType()
            // string() reads the body stream to its end and it cannot be read again, so the
            // response is rebuilt below.
            val responseBodyString = body.string()
            try {
                val tree = mapper.readTree(responseBodyString)
                AbstractAPIRequest.ensureNotErrorOrThrowException(tree, originalRequest.url.toUrl())
            } catch (e: APIServerException) {
                // Server-reported errors are only logged; the response is still passed on to the
                // caller.
                Log.e(e)
            } catch (e: JsonProcessingException) {
                // A body that is not JSON carries no error payload; it is passed on as it came.
            }
            // The original body has been consumed, so it is replaced with a fresh copy
            response = response.newBuilder().body(responseBodyString.toResponseBody(contentType)).build()
        }
        return response
    }
}
