/*
 * Menu entry that reports itself disabled, with a hard-coded English caption, the "highlights"
 * drawable and white text; a click only shows that caption in a long toast, and it has no deep
 * link URI.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.widget.Toast;

public class TipsAndTricksMenuElement extends MenuElement {
    @Override
    protected void executeOnClick(@NonNull Activity activity) {
        Toast.makeText(activity, getCaption(activity), Toast.LENGTH_LONG).show();
    }

    @Override
    public Uri deepLinkUri() {
        return null;
    }

    @Override
    public CharSequence getCaption(@NonNull Context context) {
        // The caption is a literal rather than a string resource, so it ignores the context and
        // its locale.
        return "Tips & Tricks";
    }

    @Override
    public String getDrawableName() {
        return "highlights";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int textColor() {
        return Color.WHITE;
    }
}
