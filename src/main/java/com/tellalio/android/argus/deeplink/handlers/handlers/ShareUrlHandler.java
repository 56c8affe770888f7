/*
 * Opens the system share chooser with the text from the "value" query parameter when an app-scheme
 * link has the authority "share".
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.ShareIntentBuilder;

public class ShareUrlHandler implements UriHandler {

	private static final String VALUE = "value";

	@Override
	public boolean handleUri(Context context, Uri uri, Bundle bundle) {
		boolean isHandled = false;

		if (DeepLinkUtils.isAppScheme(uri) && "share".equalsIgnoreCase(uri.getAuthority())) {
			// The value is null when the parameter is missing; it is passed to the builder as is.
			String valueUrl = uri.getQueryParameter(VALUE);

			Intent shareIntent = new ShareIntentBuilder().setMessage(valueUrl).build();
			// The chooser is started directly on the context and the incoming bundle is not used;
			// its title comes from a string resource.
			context.startActivity(Intent.createChooser(shareIntent,
				context.getString(R.string.sharing_share_via_caption)));

			isHandled = true;
		}

		return isHandled;
	}
}
