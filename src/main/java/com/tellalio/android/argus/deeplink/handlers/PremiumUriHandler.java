package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;

/**
 * This class handles app scheme uris with the authority "asset". The
 * PremiumPurchaseActivity will be started to give the possibility to purchase
 * a premium upgrade; for the "purchase" path with a product identifier that
 * product is passed on.
 */
public class PremiumUriHandler implements UriHandler {

    /*
     * (non-Javadoc)
     * @see com.tellalio.android.argus.deeplink.handlers.UriHandler#handleUri(android.content.Context, android.net.Uri, android.os.Bundle)
     */
    @Override
    public boolean handleUri(Context context, Uri uri, Bundle startActivityOptions) {
        boolean handled = false;
        if (DeepLinkUtils.isAppScheme(uri) && "asset".equalsIgnoreCase(uri.getAuthority())) {
            if ("purchase".equalsIgnoreCase(uri.getLastPathSegment())) {
                String productIdentifier = uri.getQueryParameter("productIdentifier");
                if (!TextUtils.isEmpty(productIdentifier)) {
                    Bundle intentExtras = new Bundle();
                    intentExtras.putString(PremiumPurchaseActivity.BUY_PRODUCT_IDENTIFIER, productIdentifier);
                    PremiumPurchaseActivity.start(context, intentExtras);
                    handled = true;
                }
            }
            if (!handled) {
                PremiumPurchaseActivity.start(context);
                handled = true;
            }
        }
        return handled;
    }
}
