package com.tellalio.android.argus.api

import okhttp3.Headers

/**
 * Creates the client and device headers sent with every API request.
 */
interface HeadersFactory {
    fun create(): Headers
}
