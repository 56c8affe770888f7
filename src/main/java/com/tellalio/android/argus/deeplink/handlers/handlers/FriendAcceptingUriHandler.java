/*
 * Accepts a friend request from an app-scheme link with the friendRequest authority, then opens
 * the sender's profile. handleUri takes a decision token and a user id from fixed positions near
 * the end of the link and posts an accepted decision asynchronously through the shared API
 * instance. FriendAcceptingResponse then either opens UserDetailsActivity or passes the failure to
 * the exception resolver. The request is sent only when the context is a FragmentActivity, yet
 * every matching link is reported as handled.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FriendRequestDecisionRequest;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

public class FriendAcceptingUriHandler implements UriHandler {
    /**
     * Class used to intercept and accept a friend request.
     */
    private static final String LOG_TAG = FriendAcceptingUriHandler.class.getSimpleName();

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        boolean isOurs = DeepLinkUtils.isAppScheme(uri) &&
                "friendRequest".equalsIgnoreCase(uri.getAuthority());

        if (isOurs) {
            if (context instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) context;
                // For a link ending in .../u42/tok9/accept, the slash split puts tok9 second from
                // last and u42 third from last, so those become the token and user id; the last
                // segment is not read.
                String decisionToken = String.valueOf(extractAcceptToken(uri.toString()));
                String userId = String.valueOf(extractUserId(uri.toString()));

                // The request is skipped when either value is empty, but the link still counts as
                // handled.
                if (!TextUtils.isEmpty(decisionToken) && !TextUtils.isEmpty(userId)) {
                    FriendRequestDecisionRequest friendRequestDecisionRequest = new FriendRequestDecisionRequest(decisionToken, "accepted");
                    API.getInstance().asyncCallRequest(friendRequestDecisionRequest,
                            new FriendAcceptingResponse(fragmentActivity, userId, options));
                }

                isOurs = true;
            } else {
                Log.w(LOG_TAG, "FriendAcceptingUriHandler executed with wrong context! Executed with: " + context.getClass().getSimpleName() + " " + context);

                // Still reports true even though no request was sent.
                isOurs = true;
            }
        }

        return isOurs;
    }

    /**
     * Returns the second-to-last slash-separated part of url, an empty string for an empty url,
     * and null when the split yields fewer than two parts. String.split drops trailing empty
     * parts, so a trailing slash does not shift the position.
     */
    private String extractAcceptToken(final String url) {
        String token;
        if (TextUtils.isEmpty(url)) {
            token = "";
        } else {
            String[] split = url.split("/");
            if (split.length < 2) {
                token = null;
            } else {
                token = split[split.length - 2];
            }
        }
        return token;
    }

    /**
     * Works like extractAcceptToken, one position further back: it returns the third-to-last part,
     * an empty string for an empty url, and null when there are fewer than three parts.
     */
    private String extractUserId(final String url) {
        String userId;
        if (TextUtils.isEmpty(url)) {
            userId = "";
        } else {
            String[] split = url.split("/");
            if (split.length < 3) {
                userId = null;
            } else {
                userId = split[split.length - 3];
            }
        }
        return userId;
    }

    /**
     * Carries the activity, user id and launch options from handleUri to the asynchronous result,
     * because the callback runs after handleUri has returned.
     */
    private class FriendAcceptingResponse implements API.OnAPIAsyncResponse<Boolean> {

        private FragmentActivity fragmentActivity;
        private String userId;
        private Bundle options;

        public FriendAcceptingResponse(FragmentActivity fragmentActivity, String userId, Bundle options) {
            this.fragmentActivity = fragmentActivity;
            this.userId = userId;
            this.options = options;
        }

        @Override
        public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean result) {
            // The activity may have finished while the request was in flight; in that case the
            // profile screen is not started.
            if (ContextUtils.isNotFinishing(fragmentActivity)) {
                Intent intent = new Intent(fragmentActivity, UserDetailsActivity.class);
                intent.putExtra(UserDetailsActivity.Companion.getUSER_ID_KEY(), userId);

                ActivityCompat.startActivity(fragmentActivity, intent, options);
            }
        }

        @Override
        public void onAPIRequestFailure(APIRequest<Boolean> request, APIException e) {
            Log.w(LOG_TAG, "Error while attempting to post an answer to a friend request to the API", e);
            ExceptionHandlerResolver.resolveApiFailure(fragmentActivity, request, e, null);
        }
    }
}
