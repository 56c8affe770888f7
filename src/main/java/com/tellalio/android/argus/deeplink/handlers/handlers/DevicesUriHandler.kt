/*
 * Routes any app-scheme URI with authority "devices" (in any case) to the devices and applications
 * screen. A URI whose last path segment is "pair" is left for the pairing handler, and true is
 * returned only when the screen is started.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.UriHandler
import com.tellalio.android.argus.devices_and_apps.DevicesAndApplicationsActivity
import com.tellalio.android.argus.utils.ContextUtils

class DevicesUriHandler : UriHandler {

    override fun handleUri(
            context: Context,
            uri: Uri,
            options: Bundle?
    ): Boolean {

        if (DeepLinkUtils.isAppScheme(uri)
                && "devices".equals(uri.authority, true)
                && uri.lastPathSegment != "pair") {
            val i = Intent(context, DevicesAndApplicationsActivity::class.java)
            // Starts the screen in a new task, so a non-activity context can launch it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ContextUtils.startActivity(context, i, options)
            return true
        }
        return false
    }
}
