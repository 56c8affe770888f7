/*
 * Fades a toolbar in or out with a 500 ms alpha animation, but only when built with showToolbar
 * true; otherwise show and hide return without touching it. Each call builds a fresh animation
 * whose listener sets the final visibility when it ends.
 */
package com.tellalio.android.argus.authentication;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.Toolbar;

public class ToolbarAnimator {
    private final Toolbar toolbar;
    private final boolean showToolbar;

    public ToolbarAnimator(Toolbar toolbar, boolean showToolbar) {
        this.toolbar = toolbar;

        this.showToolbar = showToolbar;
    }

    public void show() {
        // When false, the toolbar keeps whatever visibility the caller gave it.
        if (!showToolbar) {
            return;
        }
        toolbar.startAnimation(createShowAnimation());
    }

    private Animation createShowAnimation() {
        return createAlphaAnimation(0, 1, View.VISIBLE);
    }

    private Animation createHideAnimation() {
        return createAlphaAnimation(1, 0, View.GONE);
    }

    private Animation createAlphaAnimation(double from, double to, int finalVisibility) {
        AlphaAnimation alphaAnimation = new AlphaAnimation((float) from, (float) to);
        alphaAnimation.setDuration(500);
        // Showing makes the view visible before the fade from alpha 0 starts, so the fade-in is
        // seen; hiding leaves it visible until onAnimationEnd sets GONE.
        if (finalVisibility == View.VISIBLE) {
            toolbar.setVisibility(View.VISIBLE);
        }

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbar.setVisibility(finalVisibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return alphaAnimation;
    }

    public void hide() {
        if (!showToolbar) {
            return;
        }
        toolbar.startAnimation(createHideAnimation());
    }
}
