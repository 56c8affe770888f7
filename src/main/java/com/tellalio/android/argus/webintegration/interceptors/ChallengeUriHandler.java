/*
 * Turns an app-scheme link whose authority is "challenge", matched in any case, into a chromeless
 * home-host URL for that challenge's overview page and opens it full-screen. Any other URI is
 * declined with false.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.webintegration.CustomFragmentFullscreenWebViewActivity;

import java.util.List;

public class ChallengeUriHandler implements UriHandler {
    private static final String TAG = ChallengeUriHandler.class.getSimpleName();

    private static final String PARAM_CHAT = "chat";
    private static final String PART_COMMENTS = "commentsSubject";
    private static final String DESTINATION_OVERVIEW = "overview";

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle extras) {
        if (DeepLinkUtils.isAppScheme(uri) && "challenge".equalsIgnoreCase(uri.getAuthority())) {
            CustomFragmentFullscreenWebViewActivity.start(getChallengeUri(uri), false);
            return true;
        }
        return false;
    }

    public Uri getChallengeUri(Uri uri) {
        // <home>/challenge/:challengeID/:destination?chromeless

        StringBuffer urlFormat = new StringBuffer("%s/%s/%s/%s?chromeless");

        final List<String> pathSegments = uri.getPathSegments();
        String challengeId = "";

        // With no path segments the id stays empty, which gives
        // <home>/challenge//overview?chromeless.
        if (null != pathSegments && !pathSegments.isEmpty()) {


            // Only a two-segment path ending in commentsSubject adds chat: /42/commentsSubject
            // yields <home>/challenge/42/overview?chromeless&chat. Any other second segment is
            // ignored, and the destination is always overview.
            if (pathSegments.size() == 2 && PART_COMMENTS.equals(pathSegments.get(1))) {
                urlFormat.append('&').append(PARAM_CHAT);
            }

            challengeId = pathSegments.get(0);
        }

        String framedURL = String.format(urlFormat.toString(), BuildConfig.TELLALIO_HOME,
                "challenge", challengeId, DESTINATION_OVERVIEW);
        Log.d(TAG, framedURL);
        Uri framedURI = Uri.parse(framedURL);

        return framedURI;
    }
}
