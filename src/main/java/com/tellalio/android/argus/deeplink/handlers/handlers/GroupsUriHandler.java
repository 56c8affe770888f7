/*
 * Turns app-scheme group and groups links into web page addresses under the app's configured home
 * URL and opens them in a fullscreen web view. Both builders append the chromeless query flag, and
 * pending group links get their own path form.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.webintegration.CustomFragmentFullscreenWebViewActivity;

public class GroupsUriHandler implements UriHandler {

    private static final String PENDING = "pending";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        if (DeepLinkUtils.isAppScheme(uri) && "group".equalsIgnoreCase(uri.getAuthority())) {
            System.out.println(uri);
            Log.e("TAG", uri.toString());
            Uri groupsUri;
            // For example, a path of /x/pending/7 becomes home + /groups/pending/7?chromeless,
            // which drops whatever came before pending and drops the original query.
            if (uri.getPath().contains(PENDING)) {
                 groupsUri = getGroupPendingUri(uri);
            } else {
                 groupsUri = createBasicGroupUri(uri);
            }
            CustomFragmentFullscreenWebViewActivity.start(groupsUri);
            return true;
        } else if (DeepLinkUtils.isAppScheme(uri) && "groups".equalsIgnoreCase(uri.getAuthority())) {
            Log.e("TAG", uri.toString());
            CustomFragmentFullscreenWebViewActivity.start(createBasicGroupUri(uri));
            return true;
        }
        return false;
    }

    private Uri getGroupPendingUri(Uri uri) {
        String path = uri.getPath().substring(uri.getPath().indexOf(PENDING));
        String url = BuildConfig.TELLALIO_HOME + "/groups/"+path+"?chromeless";
        return Uri.parse(url);
    }

    private Uri createBasicGroupUri(Uri uri) {
        String intentUri = uri.toString();
        // Keeps the string from the last occurrence of the authority onward, so groups/12?sort=new
        // yields home + /groups/12?sort=new&chromeless; chromeless is joined with & or ? depending
        // on whether a query is already present.
        intentUri = intentUri.substring(intentUri.lastIndexOf(uri.getAuthority()));

        String url = BuildConfig.TELLALIO_HOME + "/" + intentUri + (intentUri.contains("?") ? "&chromeless" : "?chromeless");

        return Uri.parse(url);
    }
}
