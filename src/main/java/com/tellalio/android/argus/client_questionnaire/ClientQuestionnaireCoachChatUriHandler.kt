/*
 * Handles app-scheme deep links whose authority is coachChat, ignoring case, by opening the
 * questionnaire start screen with coach chat enabled; any other URI returns false and nothing is
 * launched.
 */
package com.tellalio.android.argus.client_questionnaire

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.UriHandler

class ClientQuestionnaireCoachChatUriHandler : UriHandler {
    override fun handleUri(context: Context, uri: Uri, options: Bundle?): Boolean {
        if (!DeepLinkUtils.isAppScheme(uri)) {
            return false
        }

        val host = uri.authority

        var handled = "coachChat".equals(host, ignoreCase = true)
        if (handled) {
            ClientQuestionnaireGetStartedActivity.start(true)
        }

        return handled
    }
}
