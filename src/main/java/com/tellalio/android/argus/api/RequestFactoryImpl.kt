/*
 * Prepares OkHttp request builders with the device's time zone, local time and UTC offset headers,
 * plus OAuth headers when a session is given. The overloads delegate to one another, and the
 * two-argument form with explicit Headers is where the time headers are written.
 */
package com.tellalio.android.argus.api

import com.tellalio.android.argus.api.model.Session

import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

import okhttp3.Headers
import okhttp3.Request

class RequestFactoryImpl: RequestFactory {
    companion object {
        private const val HTTP_HEADER_AUTHENTICATION = "Authentication"
        private const val HTTP_HEADER_AUTHORIZATION = "Authorization"
        private const val HTTP_HEADER_X_TIMEZONE = "X-Timezone"
        private const val HTTP_HEADER_X_TIMEZONE_OFFSET = "X-Timezone-Offset"
        private const val HTTP_HEADER_X_LOCAL_TIME = "X-Local-Time"
    }

    /**
     * SimpleDateFormat is not thread-safe, so every use below is synchronized on this instance.
     */
    private val mLocalTimeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)

    override fun createCommonRequestBuilder(): Request.Builder {
        return createCommonRequestBuilder(
            Request.Builder())
    }

    /**
     * Builds a fresh common builder and then adds the session's auth headers through the
     * three-argument overload.
     */
    override fun createCommonRequestBuilder(session: Session?): Request.Builder {
        return createCommonRequestBuilder(session, createCommonRequestBuilder())
    }

    override fun createCommonRequestBuilder(
        session: Session?,
        builder: Request.Builder
    ): Request.Builder {
        val requestBuilder = createCommonRequestBuilder(builder)
        addRequestHeaders(requestBuilder, session)
        return requestBuilder
    }

    override fun createCommonRequestBuilder(
        builder: Request.Builder,
        headers: Headers
    ): Request.Builder {
        // headers() replaces everything already on the builder, so it has to run before the
        // addHeader calls below, or they would be wiped.
        builder.headers(headers)

        val calendar = GregorianCalendar.getInstance(Locale.getDefault())
        val date = calendar.time
        val timeZone = calendar.timeZone
        val timeZoneId = timeZone.id

        builder.addHeader(HTTP_HEADER_X_TIMEZONE, timeZoneId)
        builder.addHeader(HTTP_HEADER_X_LOCAL_TIME, synchronized(mLocalTimeFormat) { mLocalTimeFormat.format(date) })

        // The offset is converted from milliseconds to hours. UTC-8 gives -8.0 and is written as
        // "-8", while +5:30 gives 5.5, which %f formats as "5.500000" and trimming turns into
        // "5.5". Locale.US keeps the decimal separator a dot.
        val offset = timeZone.getOffset(date.time) / (60.0 * 60.0 * 1000.0)
        if (offset == offset.toLong().toDouble()) {
            builder.addHeader(HTTP_HEADER_X_TIMEZONE_OFFSET, String.format(Locale.US, "%d", offset.toLong()))
        } else {
            builder.addHeader(HTTP_HEADER_X_TIMEZONE_OFFSET, trimTrailingZeros(String.format(Locale.US, "%f", offset)))
        }
        return builder
    }

    private fun trimTrailingZeros(number: String): String {
        // The contains(".") guard keeps integers such as "100" from losing their zeros; the regex
        // also drops a dot left bare.
        return if (!number.contains(".")) number else number.replace("\\.?0*$".toRegex(), "")
    }

    private fun addRequestHeaders(builder: Request.Builder,
                                  session: Session?) {
        if (session != null) {
            // Both headers carry the same "OAuth <token>" value; without a session, neither is
            // added.
            builder.addHeader(HTTP_HEADER_AUTHENTICATION, String.format(Locale.US, "OAuth %s", session.accessToken))
            builder.addHeader(HTTP_HEADER_AUTHORIZATION, String.format(Locale.US, "OAuth %s", session.accessToken))
        }
    }
}
