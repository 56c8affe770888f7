/*
 * Base type every main-menu entry here extends. It declares the caption, drawable name, deep link,
 * text colour, enabled flag and a protected click hook. Callers use the public two-argument
 * executeOnClick, which temporarily locks the tapped view through UiUtils and then runs the
 * subclass hook. Image icons are opt-in: iconImage returns null and useImageIcon false unless both
 * are overridden.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.tellalio.android.ProviderCodeSetUpActivity;
import com.tellalio.android.argus.utils.UiUtils;

public abstract class MenuElement extends ProviderCodeSetUpActivity {

    /**
     * White, the colour returned by every shown subclass except the premium entry.
     */
    protected final static int COLOR_DEFAULT = Color.WHITE;

    public abstract CharSequence getCaption(Context context);

    public abstract String getDrawableName();

    public abstract Uri deepLinkUri();

    protected abstract void executeOnClick(Activity activity);

    public abstract int textColor();

    public abstract boolean isEnabled();

    public Drawable iconImage(Context context){
        return null;
    };

    public boolean useImageIcon() { return false; };

    /**
     * The view is locked before the hook runs, so a second tap during the lock cannot start the
     * action twice.
     */
    public void executeOnClick(Activity activity, View view){
        temporaryLockView(view);
        executeOnClick(activity);
    }

    public void temporaryLockView(View view){
        UiUtils.temporaryLockView(view);
    }
}
