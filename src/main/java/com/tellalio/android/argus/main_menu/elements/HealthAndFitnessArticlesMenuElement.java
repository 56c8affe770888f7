/*
 * Main-menu entry for health and fitness articles. Its click opens the blog URI from deepLinkUri
 * in the full-screen web view with the flag set to true. It is always enabled, uses the default
 * colour and takes its caption from a string resource.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.webintegration.CustomFragmentFullscreenWebViewActivity;

public class HealthAndFitnessArticlesMenuElement extends MenuElement {
    private final static String LOG_TAG = HealthAndFitnessArticlesMenuElement.class.getSimpleName();





    @Override
    public CharSequence getCaption(Context context) {
        return context.getString(R.string.health_and_fitness_menu_element);
    }

    @Override
    protected void executeOnClick(Activity activity) {
        // Rebuilds the URI through deepLinkUri on every click rather than caching it.
        CustomFragmentFullscreenWebViewActivity.start(deepLinkUri(), true);

    }

    @Override
    public Uri deepLinkUri() {
        // Built by appending "/blog" to TELLALIO_HOME. A home URI that ends in a slash therefore
        // yields "//blog".
        return Uri.parse(BuildConfig.TELLALIO_HOME.toString() + "/blog");
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getDrawableName() {
        return "HEALTH_AND_FITNESS";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }
}
