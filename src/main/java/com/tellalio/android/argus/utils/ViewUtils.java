package com.tellalio.android.argus.utils;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Small view helpers shared by the screens. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Tints the view's background with the color resource when the view has a background to tint
     * (a missing view or background is left alone).
     */
    public static void tintIfPossible(View view, Context context, @ColorRes int colorRes) {
        if (view == null || context == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background == null) {
            return;
        }
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)));
    }

    /** The number picker's fraction range for the digits after the point: 1 gives 10, 2 gives 100. */
    public static int fractionDigitsToFractionRange(int fractionDigits) {
        int range = 1;
        for (int i = 0; i < fractionDigits; i++) {
            range *= 10;
        }
        return range;
    }

    /**
     * Makes the container animate every layout change (appearing, disappearing and moving
     * children, and its own size when animateParents is set); null is ignored.
     */
    public static void setLayoutTransitionToAnimateAll(ViewGroup container, boolean animateParents) {
        if (container == null) {
            return;
        }
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setAnimateParentHierarchy(animateParents);
        container.setLayoutTransition(transition);
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer,
                                                    ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    /** Ends the scene transitions still running in the activity's window, so it can go. */
    public static void removeActivityFromTransitionManager(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        if (decor instanceof ViewGroup) {
            TransitionManager.endTransitions((ViewGroup) decor);
        }
    }

    /** Opens the bottom sheet at the full height of the screen. */
    public static void setupFullHeight(BottomSheetDialog dialog) {
        if (dialog == null) {
            return;
        }
        FrameLayout sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) {
            return;
        }
        ViewGroup.LayoutParams params = sheet.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        sheet.setLayoutParams(params);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public static boolean canGoToNextItem(ViewPager2 pager) {
        return pager != null && pager.getAdapter() != null
                && pager.getCurrentItem() < pager.getAdapter().getItemCount() - 1;
    }

    public static boolean canGoToPreviousItem(ViewPager2 pager) {
        return pager != null && pager.getCurrentItem() > 0;
    }

    public static void goToNextItem(ViewPager2 pager) {
        if (canGoToNextItem(pager)) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
    }

    public static void goToPreviousItem(ViewPager2 pager) {
        if (canGoToPreviousItem(pager)) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
    }

    /** Gives the view a solid background of the color with the corner radius (pixels). */
    public static void setRoundedBackgroundToView(View view, int cornerRadius, int color) {
        if (view == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(cornerRadius);
        background.setColor(color);
        ViewCompat.setBackground(view, background);
    }

    /** Sets the view's margins (pixels) when its layout params have margins. */
    public static void setMarginToView(View view, int left, int top, int right, int bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    /**
     * Lets the text shrink to fit its view: from its current size down to 8sp, uniformly, so a
     * long title stays on its lines.
     */
    public static void adjustTextSize(TextView textView) {
        if (textView == null) {
            return;
        }
        int maxSize = Math.max(1, Math.round(textView.getTextSize()));
        int minSize = Math.min(maxSize, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                textView.getResources().getDisplayMetrics())));
        if (maxSize <= minSize) {
            return;
        }
        androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, minSize, maxSize,
                1, TypedValue.COMPLEX_UNIT_PX);
    }

    /** The width the view wants when measured without limits (pixels). */
    public static int extractViewWidth(View view) {
        if (view == null) {
            return 0;
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }
}
