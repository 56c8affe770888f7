/*
 * Base for tutorial screens: it creates a DefaultTutorialDecorator in onCreate and forwards each
 * animation and bubble call to it unchanged. It also blocks the Back button and lets subclasses
 * hide the keyboard. Subclasses must call the helpers only after super.onCreate has run.
 */
package com.tellalio.android.argus.tutorial

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.tellalio.android.argus.tutorial.widget.TextBubbleWidget
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity

abstract class BaseTutorialActivity : DisposableActivity() {
    /**
     * Set in onCreate. Calling any helper before that throws UninitializedPropertyAccessException.
     */
    private lateinit var tutorialDecorator: TutorialDecorator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tutorialDecorator = DefaultTutorialDecorator()
    }

    /**
     * darkenPanel2 may be null, and then only the first panel fades in.
     */
    fun showDarkenAnimation(darkenPanel: FrameLayout, darkenPanel2: FrameLayout?) {
        tutorialDecorator.showDarkenAnimation(darkenPanel, darkenPanel2)
    }

    fun showFilterBubble(
        filterBubble: TextBubbleWidget,
        pageIndicator: String,
        nextActivityName: String,
    ) {
        tutorialDecorator.showFilterBubble(this, filterBubble, pageIndicator, nextActivityName)
    }

    /**
     * super is not called, so Back neither finishes the activity nor pops anything.
     */
    override fun onBackPressed() {
        //don't allow user interrupt tutorial display process
    }

    open fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(this)
    }

    fun showDarkenAnimation(view: View, duration: Long) {
        tutorialDecorator.showDarkenAnimation(view, duration)
    }

    fun showAppearAnimation(view: View, duration: Long) {
        tutorialDecorator.showAppearAnimation(view, duration)
    }

    fun showTranslatedAppearAnimation(
        view: View,
        duration: Long,
        yTranslatePx: Float,
    ) {
        tutorialDecorator.showTranslatedAppearAnimation(view, duration, yTranslatePx)
    }
}
