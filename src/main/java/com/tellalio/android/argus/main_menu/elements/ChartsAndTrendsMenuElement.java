/*
 * Menu entry for charts and trends that reports itself disabled; a click only shows a long toast
 * with its own caption.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

public class ChartsAndTrendsMenuElement extends MenuElement{



    @Override
    protected void executeOnClick(Activity activity) {
        // getCaption ignores its context, so the toast text is always the literal caption.
        Toast.makeText(activity, getCaption(activity), Toast.LENGTH_LONG).show();
    }

    @Override
    public Uri deepLinkUri() {
        return null;
    }

    @Override
    public CharSequence getCaption(Context context) {
        return "Charts & Trends";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getDrawableName() {
        return "trends";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }
}
