/*
 * Turns a non-positive response with an html content subtype into a thrown APIServerException; any
 * other response is returned unchanged.
 */
package com.tellalio.android.argus.api.interceptors

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIServerException
import okhttp3.Interceptor
import okhttp3.Response

internal class HtmlErrorBodyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val response = chain.proceed(originalRequest)
        val body = response.body
        val contentType = body?.contentType()
        val contentSubType = contentType?.subtype
        val rc = response.code
        return if (isHtmlError(rc, contentSubType)) {
            // The exception gets the status code, the body text (null when there is no body) and
            // the request URL.
            throw APIServerException(rc, body?.string(),
                    originalRequest.url.toUrl())
        } else {
            response
        }
    }

    private fun isHtmlError(code: Int, contentSubType: String?): Boolean {
        // Both must hold, so a text/html body on a positive status still passes through.
        return !API.isHTTPStatusCodePositive(code) && "html" == contentSubType
    }
}
