/*
 * Implements the tutorial animations with ViewPropertyAnimator. Dark overlays fade in to partial
 * opacity, views fade to full opacity, and a text bubble slides up while fading in and then wires
 * its Next button. The String-based showFilterBubble builds a navigation callback and hands it to
 * the callback-based overload, which sets up the animation and the page indicator.
 */
package com.tellalio.android.argus.tutorial

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.utils.UiUtils

class DefaultTutorialDecorator : TutorialDecorator {

    /**
     * Both panels use the 1000 ms default duration. A null second panel is skipped by the
     * null-safe chain in the two-argument overload.
     */
    override fun showDarkenAnimation(darkenPanel: View, darkenPanel2: View?) {
        showDarkenAnimation(darkenPanel)
        showDarkenAnimation(darkenPanel2)
    }

    override fun showFilterBubble(
        activity: Activity,
        filterBubble: TextBubbleWidget,
        pageIndicator: String,
        nextActivityName: String,
    ) {
        showFilterBubble(activity, filterBubble, pageIndicator, {
            // An empty name ends the tutorial by finishing this activity. Any other value must be
            // a fully qualified class name, or Class.forName throws ClassNotFoundException before
            // any activity is started.
            if ("" == nextActivityName) {
                activity.finish()
            } else {
                val cls = Class.forName(nextActivityName)
                val intent = Intent(activity, cls)
                activity.startActivity(intent)
                activity.finish()
            }
        })
    }

    override fun showFilterBubble(
        activity: Activity, filterBubble: TextBubbleWidget,
        pageIndicator: String, onNextClick: () -> Unit,
    ) {
        // The bubble is pushed down by this offset and then animated up by the same amount, so it
        // ends at translationY 0. For example, an offset of 120 px runs from 120 to 0 over one
        // second.
        val translationYStart: Float = UiUtils.px(activity, 43f)
        filterBubble.translationY = translationYStart
        filterBubble.animate()
            .alpha(APPEAR_ANIMATION_ALPHA)
            .translationYBy(-translationYStart)
            .setDuration(FILTER_BUBBLE_ANIMATION_DURATION_MS)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                filterBubble.alpha = APPEAR_ANIMATION_ALPHA
            }

        // The indicator text "0" means no page number, so the indicator is removed from the
        // layout.
        if ("0" == pageIndicator) {
            filterBubble.setPageIndicatorVisibility(View.GONE)
        } else {
            filterBubble.setPageIndicatorVisibility(View.VISIBLE)
            filterBubble.setPageIndicatorText(pageIndicator)
        }
        filterBubble.setOnNextClickListener(View.OnClickListener { onNextClick.invoke() })
    }

    private fun showDarkenAnimation(panel: View?) {
        showDarkenAnimation(panel, DARKEN_ANIMATION_DURATION_MS)
    }

    /**
     * Fades from the view's current alpha, so the caller must set a lower starting alpha for any
     * visible change.
     */
    override fun showAppearAnimation(view: View, duration: Long) {
        view.animate().alpha(APPEAR_ANIMATION_ALPHA)
            .setDuration(duration)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                view.alpha = APPEAR_ANIMATION_ALPHA
            }
    }

    /**
     * yTranslatePx is relative to the current translation: a view at 50 px moved by -50 ends at 0.
     */
    override fun showTranslatedAppearAnimation(
        view: View,
        duration: Long,
        yTranslatePx: Float,
    ) {
        view.animate().alpha(APPEAR_ANIMATION_ALPHA)
            .translationYBy(yTranslatePx)
            .setDuration(duration)
            .setInterpolator(AccelerateDecelerateInterpolator())
    }

    /**
     * The start action resets alpha to 0 and shows the panel. The panel therefore fades from fully
     * transparent to 0.6 even if it was hidden or already opaque. A null panel does nothing.
     */
    override fun showDarkenAnimation(panel: View?, duration: Long) {
        panel?.animate()
            ?.alpha(DARKEN_ANIMATION_ALPHA)
            ?.setDuration(duration)
            ?.setInterpolator(AccelerateDecelerateInterpolator())
            ?.withStartAction {
                panel.alpha = 0.0f
                panel.visibility = View.VISIBLE
            }
    }

    companion object {
        private const val FILTER_BUBBLE_ANIMATION_DURATION_MS = 1000L
        private const val DARKEN_ANIMATION_DURATION_MS = 1000L
        private const val APPEAR_ANIMATION_ALPHA = 1.0f
        private const val DARKEN_ANIMATION_ALPHA = 0.6f
    }
}
