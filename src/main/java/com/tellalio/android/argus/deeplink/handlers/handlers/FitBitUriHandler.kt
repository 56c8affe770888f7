/*
 * Handles any URI whose scheme is "openurl", in any case, by opening the rest of the URI in a
 * full-screen web view.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.argus.FullScreenWebViewActivity
import com.tellalio.android.argus.deeplink.handlers.UriHandler

class FitBitUriHandler : UriHandler {

    override fun handleUri(
            context: Context,
            uri: Uri,
            options: Bundle?
    ): Boolean {

        val scheme = uri.scheme ?: ""

        if ("openurl".equals(scheme, true)) {
            val uriString = uri.toString()
            // Everything after the first colon becomes the target, so "openurl:a:b" yields "a:b".
            val target = uriString.substringAfter(":")
            FullScreenWebViewActivity.start(context, Uri.parse(target), options)
            return true
        }
        return false

    }


}
