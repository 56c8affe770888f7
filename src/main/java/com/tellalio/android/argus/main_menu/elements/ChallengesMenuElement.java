/*
 * Main-menu entry for challenges, backed by the CHALLENGES_URL build constant. Both deepLinkUri
 * and the click use that URI, and the click opens it in the full-screen web view.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.webintegration.CustomFragmentFullscreenWebViewActivity;

public class ChallengesMenuElement extends MenuElement{


    @Override
    public CharSequence getCaption(Context context) {
        return context.getString(R.string.menu_challenges);
    }

    @Override
    protected void executeOnClick(Activity activity) {
        // Ignores the activity argument: the web-view screen is started from the URI alone, the
        // same value deepLinkUri reports.
        CustomFragmentFullscreenWebViewActivity.start(deepLinkUri());
    }

    @Override
    public Uri deepLinkUri() {
       return BuildConfig.CHALLENGES_URL;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getDrawableName() {
        return "argus-nav-challenges-off-2";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }
}
