/*
 * Main-menu entry for goals with a hard-coded English caption; a click passes the calling activity
 * to GoalsActivity.start. It is always enabled, has no deep link and uses the default colour.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.tellalio.android.argus.goals.GoalsActivity;

public class GoalsMenuElement extends MenuElement{


    @Override
    protected void executeOnClick(Activity activity) {
        GoalsActivity.start(activity);
    }

    @Override
    public Uri deepLinkUri() {
        return null;
    }

    @Override
    public CharSequence getCaption(Context context) {
        // A literal rather than a resource, so this caption is not localised.
        return "Goals";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getDrawableName() {
        return "goals";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }
}
