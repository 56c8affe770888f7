/*
 * Main-menu entry for body weight whose click opens BodyWeightActivity, always enabled and in the
 * default colour.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.bodyweight.BodyWeightActivity;

public class BodyWeightMenuElement extends MenuElement {
    /**
     * Assigned only in getCaption, so getCaption must have run before a click, or executeOnClick
     * has no context to start from.
     */
    private Context mContext;

    @Override
    public CharSequence getCaption(Context context) {
        mContext = context;
        return context.getString(R.string.menu_body_weight);
    }

    @Override
    protected void executeOnClick(Activity activity) {
        // Starts from the context stored by getCaption, not from the activity passed in.
        BodyWeightActivity.start(mContext);
    }

    @Override
    public Uri deepLinkUri() {
        return BuildConfig.GROUPS_URL;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getDrawableName() {
        return "argus-body-metrics";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }
}
