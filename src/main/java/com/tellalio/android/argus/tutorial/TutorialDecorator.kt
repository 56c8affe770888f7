package com.tellalio.android.argus.tutorial

import android.app.Activity
import android.view.View
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget

/**
 * The animations and the text bubble of the tutorial screens.
 */
interface TutorialDecorator {

    /** Darkens one panel, or two (the second may be null). */
    fun showDarkenAnimation(darkenPanel: View, darkenPanel2: View?)

    fun showDarkenAnimation(panel: View?, duration: Long)

    /**
     * Shows the bubble with its page indicator ("0" hides it); "next" opens the activity named
     * (fully qualified) or, when the name is empty, closes the screen.
     */
    fun showFilterBubble(activity: Activity, filterBubble: TextBubbleWidget, pageIndicator: String, nextActivityName: String)

    fun showFilterBubble(activity: Activity, filterBubble: TextBubbleWidget, pageIndicator: String, onNextClick: () -> Unit)

    fun showAppearAnimation(view: View, duration: Long)

    fun showTranslatedAppearAnimation(view: View, duration: Long, yTranslatePx: Float)
}
