/*
 * Starts the premium trial screen, passing the launch options, for an app-scheme URI with
 * authority "premium" (in any case) that also equals DeepLinkUtils.URI_PRIMIUM_TRIAL. Any other
 * URI returns false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.UriHandler
import com.tellalio.android.argus.main_menu.PremiumTrialActivity

class PremiumTrialUriHandler : UriHandler {

    override fun handleUri(
            context: Context,
            uri: Uri,
            options: Bundle?
    ): Boolean {

        if (DeepLinkUtils.isAppScheme(uri)
                && "premium".equals(uri.authority, true)) {
            // Other "premium" URIs are declined, not consumed.
            if (DeepLinkUtils.URI_PRIMIUM_TRIAL == uri) {
                PremiumTrialActivity.start(context, options)
                return true
            }
        }
        return false
    }
}
