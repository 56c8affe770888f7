/*
 * Opens the pairing screen for one exact deep link: an app-scheme URI with authority "devices" (in
 * any case) and last path segment "pair" must also equal DeepLinkUtils.URI_AZAMATRIX_SETUP. Any
 * other URI returns false, so another handler can try it.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.UriHandler
import com.tellalio.android.argus.moreTab.JazzPairingActivity
import com.tellalio.android.argus.utils.ContextUtils

class AgamatrixUriHandler : UriHandler {

    override fun handleUri(
            context: Context,
            uri: Uri,
            options: Bundle?
    ): Boolean {

        if (DeepLinkUtils.isAppScheme(uri)
                && "devices".equals(uri.authority, true)
                && uri.lastPathSegment == "pair") {
            if (DeepLinkUtils.URI_AZAMATRIX_SETUP == uri) {
                val i = Intent(context, JazzPairingActivity::class.java)
                // Clears the task and any activities above an existing pairing screen, and reuses
                // that screen if it is on top, before starting it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                ContextUtils.startActivity(context, i, options)
                return true
            }
        }
        return false
    }
}
