package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

/** Color arithmetic and coloring of the system bars and toolbars. */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** Colors the status bar. */
    public static void setStatusBarColor(Activity activity, int statusBarColor) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
    }

    /** Colors the status bar and the navigation bar. */
    public static void setStatusBarColor(Activity activity, int statusBarColor, int navigationBarColor) {
        if (activity == null) {
            return;
        }
        setStatusBarColor(activity, statusBarColor);
        activity.getWindow().setNavigationBarColor(navigationBarColor);
    }

    /**
     * Tints every text and icon in the toolbar (title, subtitle, navigation and overflow icons, menu
     * items, and any TextView or ImageView inside it) with the given color.
     */
    public static void setToolbarTextAndIconColors(ViewGroup toolbar, int color) {
        if (toolbar == null) {
            return;
        }
        if (toolbar instanceof Toolbar) {
            Toolbar bar = (Toolbar) toolbar;
            bar.setTitleTextColor(color);
            bar.setSubtitleTextColor(color);
            bar.setNavigationIcon(tint(bar.getNavigationIcon(), color));
            bar.setOverflowIcon(tint(bar.getOverflowIcon(), color));
        }
        tintChildren(toolbar, color);
    }

    private static void tintChildren(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                textView.setTextColor(color);
                Drawable[] drawables = textView.getCompoundDrawables();
                textView.setCompoundDrawables(tint(drawables[0], color), tint(drawables[1], color),
                        tint(drawables[2], color), tint(drawables[3], color));
            } else if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else if (child instanceof ActionMenuView) {
                ActionMenuView menuView = (ActionMenuView) child;
                menuView.setOverflowIcon(tint(menuView.getOverflowIcon(), color));
                tintChildren(menuView, color);
            } else if (child instanceof ViewGroup) {
                tintChildren((ViewGroup) child, color);
            }
        }
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(color));
        return wrapped;
    }

    /** The color with the given alpha (0-255). */
    public static int setAlphaComponent(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /** True for light colors, on which dark text reads better (perceived brightness over 0.5). */
    public static boolean isBrightColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255d;
        return luminance > 0.5;
    }

    /** The color darkened by the fraction: 0.2 lowers its HSV value by 20%. */
    public static int darkerColor(int color, float fraction) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, hsv[2] * (1f - fraction));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Mixes two colors: ratio 1 gives color1, ratio 0 gives color2, values between blend each
     * channel linearly.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        float a = Color.alpha(color1) * ratio + Color.alpha(color2) * inverse;
        float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
        float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
        float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }
}
