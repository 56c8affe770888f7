package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/** Recolors the (shaped) background drawables of buttons and panels. */
public final class Globals {

    private Globals() {
    }

    /**
     * Gives the view's background the color (from the remote settings), keeping its shape: a
     * shape drawable gets the color as its fill, any other drawable is tinted.
     */
    public static void changeDrawableBackgroundFromAZB(View view, int color) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background == null) {
            view.setBackgroundColor(color);
            return;
        }
        Drawable mutated = background.mutate();
        if (mutated instanceof GradientDrawable) {
            ((GradientDrawable) mutated).setColor(color);
            view.setBackground(mutated);
        } else {
            Drawable wrapped = DrawableCompat.wrap(mutated);
            DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(color));
            view.setBackground(wrapped);
        }
    }

    /** As {@link #changeDrawableBackgroundFromAZB(View, int)}, with a color resource. */
    public static void changeDrawableBackground(View view, Context context, @ColorRes int colorRes) {
        if (view == null || context == null) {
            return;
        }
        changeDrawableBackgroundFromAZB(view, ContextCompat.getColor(context, colorRes));
    }
}
