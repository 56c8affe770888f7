/*
 * Main-menu entry for the Google Fit integration screen. Unlike the base defaults, it opts into an
 * image icon by overriding both iconImage and useImageIcon. The icon is loaded from a drawable
 * resource, while getDrawableName still returns a name.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.googlefit.GoogleFitIntegrationActivity;

public class GoogleFitMenuElement extends MenuElement {
    /**
     * Passed as the second argument to GoogleFitIntegrationActivity's start on every click.
     */
    private final static String SCREEN_FROM_NAME = "UserProfileView";


    @Override
    public CharSequence getCaption(Context context) {
        return context.getString(R.string.google_fit_integration_activity_title);
    }

    @Override
    protected void executeOnClick(Activity activity) {
        GoogleFitIntegrationActivity.Companion.start(activity, SCREEN_FROM_NAME);
    }

    @Override
    public Uri deepLinkUri() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getDrawableName() {
        return "googe_fit";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }

    /**
     * Loads the drawable resource fresh from the context's resources on each call.
     */
    @Override
    public Drawable iconImage(Context context) {
        return context.getResources().getDrawable(R.drawable.google_fit_menu_item);
    }

    @Override
    public boolean useImageIcon() {
        return true;
    }

}
