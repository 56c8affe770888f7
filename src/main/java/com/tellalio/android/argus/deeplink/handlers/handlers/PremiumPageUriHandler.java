/*
 * Opens the premium purchase screen for any "asset" app-scheme link, and preselects a product when
 * the link ends in "purchase" and carries a productIdentifier query parameter.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;

public class PremiumPageUriHandler implements UriHandler {

	@Override
	public boolean handleUri(Context context, Uri uri, Bundle extras) {
		boolean isHandled = false;
	
		if (DeepLinkUtils.isAppScheme(uri) && "asset".equalsIgnoreCase(uri.getAuthority())) {
			// The null check guards links that have no path segment.
			if (uri.getLastPathSegment() != null &&  uri.getLastPathSegment().equalsIgnoreCase("purchase")) {
				String productIdentifier = uri.getQueryParameter("productIdentifier");
				// Empty or one-character identifiers are ignored, so "?productIdentifier=a" falls
				// through to the plain screen below.
				if (productIdentifier != null && productIdentifier.length() > 1) {
					Bundle uriBundle = new Bundle();
					uriBundle.putString(PremiumPurchaseActivity.BUY_PRODUCT_IDENTIFIER, productIdentifier);
					PremiumPurchaseActivity.start(context, uriBundle);
					isHandled = true;
				}
			}
			
			// Any asset link not handled as a purchase still opens the generic premium screen, so
			// asset links always return true.
			if (!isHandled) {
				PremiumPurchaseActivity.start(context);
				isHandled = true;
			}
		}

		return isHandled;
	}

}
