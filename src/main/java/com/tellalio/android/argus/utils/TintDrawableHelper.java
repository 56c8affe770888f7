package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.tellalio.android.argus.R;

/**
 * Tints drawables and builds color state lists from three colors: normal, activated (pressed,
 * checked, selected or focused) and disabled. A null color falls back to the theme's: the control
 * colors for controls, the toolbar text color for toolbars; a missing disabled color is the normal
 * one at 38% opacity.
 */
public class TintDrawableHelper {

    private static final float DISABLED_ALPHA = 0.38f;

    private final Context mContext;

    public TintDrawableHelper(Context context) {
        mContext = context;
    }

    private int themeColor(int appAttr, int platformAttr, int fallback) {
        TypedValue value = new TypedValue();
        if (mContext.getTheme().resolveAttribute(appAttr, value, true)
                || mContext.getTheme().resolveAttribute(platformAttr, value, true)) {
            if (value.resourceId != 0) {
                try {
                    ColorStateList list = ContextCompat.getColorStateList(mContext, value.resourceId);
                    if (list != null) {
                        return list.getDefaultColor();
                    }
                } catch (RuntimeException ignored) {
                    // not a color resource: fall through to the raw value
                }
            }
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
        }
        return fallback;
    }

    /** The theme's color for controls in their normal state (colorControlNormal). */
    public int getControlNormalColor() {
        return themeColor(R.attr.colorControlNormal, android.R.attr.colorControlNormal, Color.GRAY);
    }

    /** The theme's color for activated controls (colorControlActivated, else colorAccent). */
    public int getControlActivatedColor() {
        return themeColor(R.attr.colorControlActivated, android.R.attr.colorControlActivated,
                themeColor(R.attr.colorAccent, android.R.attr.colorAccent, Color.DKGRAY));
    }

    /** The theme's toolbar text color (textColorPrimary). */
    public int getToolbarTextColor() {
        return themeColor(android.R.attr.textColorPrimary, android.R.attr.textColorPrimary, Color.BLACK);
    }

    private static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    private static ColorStateList buildStateList(int normal, int activated, int disabled) {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };
        int[] colors = new int[]{disabled, activated, activated, activated, activated, activated, normal};
        return new ColorStateList(states, colors);
    }

    /** The states list for the three colors; nulls fall back to the control colors of the theme. */
    public ColorStateList getDefaultColorStateList(Integer normal, Integer activated, Integer disabled) {
        int normalColor = normal != null ? normal : getControlNormalColor();
        int activatedColor = activated != null ? activated : getControlActivatedColor();
        int disabledColor = disabled != null ? disabled : withAlpha(normalColor, DISABLED_ALPHA);
        return buildStateList(normalColor, activatedColor, disabledColor);
    }

    /** The toolbar's states list in the theme's toolbar text color. */
    public ColorStateList getToolbarColorStateList() {
        return getToolbarColorStateList(null, null, null);
    }

    /** The toolbar's states list; nulls fall back to the theme's toolbar text color. */
    public ColorStateList getToolbarColorStateList(Integer normal, Integer activated, Integer disabled) {
        int text = getToolbarTextColor();
        int normalColor = normal != null ? normal : text;
        int activatedColor = activated != null ? activated : normalColor;
        int disabledColor = disabled != null ? disabled : withAlpha(normalColor, DISABLED_ALPHA);
        return buildStateList(normalColor, activatedColor, disabledColor);
    }

    private Drawable tinted(int drawableRes, ColorStateList colors, PorterDuff.Mode mode) {
        Drawable drawable = ContextCompat.getDrawable(mContext, drawableRes);
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        DrawableCompat.setTintMode(wrapped, mode != null ? mode : PorterDuff.Mode.SRC_IN);
        return wrapped;
    }

    /** The drawable tinted with the control states list (normal, activated, disabled). */
    public Drawable getControlDrawable(Integer normal, Integer activated, Integer disabled, int drawableRes) {
        return tinted(drawableRes, getDefaultColorStateList(normal, activated, disabled), PorterDuff.Mode.SRC_IN);
    }

    /** The drawable tinted with the control states list, blended with the given mode. */
    public Drawable getControlDrawable(Integer normal, Integer activated, Integer disabled, int drawableRes,
                                       PorterDuff.Mode mode) {
        return tinted(drawableRes, getDefaultColorStateList(normal, activated, disabled), mode);
    }

    /** The drawable tinted in the theme's toolbar text color. */
    public Drawable getToolbarDrawable(int drawableRes) {
        return tinted(drawableRes, getToolbarColorStateList(), PorterDuff.Mode.SRC_IN);
    }

    /** The drawable tinted with the toolbar states list, blended with the given mode. */
    public Drawable getToolbarDrawable(Integer normal, Integer activated, Integer disabled, int drawableRes,
                                       PorterDuff.Mode mode) {
        return tinted(drawableRes, getToolbarColorStateList(normal, activated, disabled), mode);
    }

    /** Gives the toolbar the theme's colorPrimary as its background. */
    public void setupToolbarBackgroundFromTheme(View toolbar) {
        if (toolbar == null) {
            return;
        }
        toolbar.setBackgroundColor(themeColor(R.attr.colorPrimary, android.R.attr.colorPrimary, Color.WHITE));
    }

    /** Colors the status bar with the theme's colorPrimaryDark. */
    public void setupStatusBarBackgroundFromTheme(Activity activity) {
        if (activity == null) {
            return;
        }
        ColorUtils.setStatusBarColor(activity,
                themeColor(R.attr.colorPrimaryDark, android.R.attr.colorPrimaryDark, Color.BLACK));
    }
}
