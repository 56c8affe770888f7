/*
 * Opens payment links in DiabetesCoachingPaymentActivity. An app-scheme link with the authority
 * web or secureweb opens the address carried in its "url" query parameter. Any https link opens as
 * it is, and every other link returns false.
 */
package com.tellalio.android.argus.deeplink.handlers

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.tellalio.android.argus.coaching.diabetesCoaching.payment.DiabetesCoachingPaymentActivity
import com.tellalio.android.argus.deeplink.DeepLinkUtils

class PaymentWebUriHandler : UriHandler {

  override fun handleUri(context: Context, uri: Uri, options: Bundle?): Boolean {
    // JVM assertions only run when enabled, and the cast below throws for a non-Activity context
    // either way.
    assert(context is Activity)
    val activity = context as Activity
    val isTellalio = DeepLinkUtils.isAppScheme(uri)

    if (isTellalio && isAuthoritySupported(uri)) {
      val urlQueryParameter = uri.getQueryParameter("url")
      // Returns false when the link has no "url" parameter.
      return urlQueryParameter?.let {
        val decodedUri = Uri.parse(it)
        DiabetesCoachingPaymentActivity.start(activity, decodedUri)
        true
      } ?: false
    } else if ("https".equals(uri.scheme, ignoreCase = true)) {
      DiabetesCoachingPaymentActivity.start(activity, uri)
      return true;
    }
    return false
  }

  private fun isAuthoritySupported(uri: Uri): Boolean {
    return "web".equals(uri.authority, ignoreCase = true) ||
        "secureweb".equals(uri.authority, ignoreCase = true)
  }
}
