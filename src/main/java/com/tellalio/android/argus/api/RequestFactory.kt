package com.tellalio.android.argus.api

import com.tellalio.android.argus.api.model.Session

import okhttp3.Headers
import okhttp3.Request

/**
 * Builds OkHttp request builders carrying the common headers (client/device headers, time zone,
 * local time) and, with a session, the OAuth headers.
 */
interface RequestFactory {

    fun createCommonRequestBuilder(): Request.Builder

    fun createCommonRequestBuilder(session: Session?): Request.Builder

    fun createCommonRequestBuilder(session: Session?, builder: Request.Builder): Request.Builder

    fun createCommonRequestBuilder(builder: Request.Builder, headers: Headers): Request.Builder

    /**
     * Fills the builder with the default client/device headers of [HeadersFactoryImpl]. Headers
     * already on the builder are kept unless the defaults name them too.
     */
    fun createCommonRequestBuilder(builder: Request.Builder): Request.Builder {
        val defaults = HeadersFactoryImpl().create()
        // A builder without a url cannot be built: it has no headers of its own yet.
        val current = try { builder.build().headers } catch (e: IllegalStateException) { null }
        val merged = current?.newBuilder() ?: Headers.Builder()
        for (name in defaults.names()) {
            merged.removeAll(name)
        }
        merged.addAll(defaults)
        return createCommonRequestBuilder(builder, merged.build())
    }
}
