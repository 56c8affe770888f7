/*
 * Passes a sign-in code from app-scheme token links to the onboarding screen, but only while no
 * default session exists. With a session, or without a code, the link is left unhandled and false
 * is returned.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;

public class LifeCoinTokenAuthenticationHandler implements UriHandler {

    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        if (DeepLinkUtils.isAppScheme(uri) && "token".equalsIgnoreCase(uri.getAuthority())) {
            if(SessionController.getDefaultSession() == null) {
                String code = uri.getQueryParameter("code");
                if(code != null){

                    // Hand the token over to the onboarding screen
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.putExtra("token", code);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The target is named by package and class strings rather than a class
                    // reference; SINGLE_TOP with CLEAR_TOP lets a running instance receive the
                    // token.
                    intent.setClassName("com.tellalio.android.caloriesbuddy", "com.tellalio.android.argus.onboarding.OnBoardingActivity");

                    context.startActivity(intent);

                    return true;
                }
            }
        }

        return false;
    }
}
