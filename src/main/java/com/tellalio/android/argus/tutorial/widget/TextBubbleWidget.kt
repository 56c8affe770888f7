/*
 * A ConstraintLayout that inflates the tutorial bubble layout into itself. When XML attributes are
 * present, it sets the text, typeface, arrow visibility and placement, Next button label and
 * visibility, and an optional subtext once at construction. After that, callers change texts,
 * button and page indicator visibility and click listeners through setters. Each setter looks its
 * child up by id on every call.
 */
package com.tellalio.android.argus.tutorial.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.XMLTypefaceButton
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * When built from code with no AttributeSet, the whole attribute block in init is skipped and the
 * children keep their layout defaults.
 */
class TextBubbleWidget @JvmOverloads constructor(context: Context, attrs:AttributeSet? = null, defStyleAttr:Int = 0):ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // attachToRoot is true, so the layout's views become children of this widget and
        // findViewById on this widget finds them.
        LayoutInflater.from(context).inflate(R.layout.view_tutorial_bubble,
                this, true)

        attrs?.let {
            val typedArray = context.theme.obtainStyledAttributes(it,
                    R.styleable.TextBubbleWidget, defStyleAttr, defStyleAttr)
            val textBubbleText = typedArray.getString(R.styleable.TextBubbleWidget_bubbleText)
            val bubbleSubText = typedArray.getString(R.styleable.TextBubbleWidget_bubbleSubText)
            val showTopArrow = typedArray.getBoolean(R.styleable.TextBubbleWidget_showTopArrow, false)
            val showBottomArrow = typedArray.getBoolean(R.styleable.TextBubbleWidget_showBottomArrow, false)
            val showNext = typedArray.getBoolean(R.styleable.TextBubbleWidget_showNext, true)
            val nextButtonText = typedArray.getString(R.styleable.TextBubbleWidget_nextButtonText)
            // Only ARROW_POSITION_RIGHT changes placement. The default, center, or any other value
            // leaves the down arrow where the layout puts it.
            val bottomArrowPosition = typedArray.getInt(R.styleable.TextBubbleWidget_bottomArrowPosition,
                    ARROW_POSITION_CENTER)
            // The typeface comes from a second styleable read from the same attributes, recycled
            // right after its one value is read.
            val typefaceArray = context.theme.obtainStyledAttributes(it,
                    R.styleable.XMLCustomTypefaceTextView, defStyleAttr, defStyleAttr)
            val typefaceName = typefaceArray.getString(R.styleable.XMLCustomTypefaceTextView_typeface)
            typefaceArray.recycle()

            // An empty or missing label keeps the button text from the layout.
            if (!TextUtils.isEmpty(nextButtonText)) {
                findViewById<XMLTypefaceButton>(R.id.nextButton).let {
                    it.text = nextButtonText
                }
            }

            if (bottomArrowPosition == ARROW_POSITION_RIGHT) {
                moveDownArrowToRight()
            }

            findViewById<XMLTypefaceButton>(R.id.nextButton).visibility =
                    if (showNext) View.VISIBLE else View.GONE

            findViewById<ImageView>(R.id.topArrow).visibility =
                    if (showTopArrow) View.VISIBLE else View.GONE

            findViewById<ImageView>(R.id.downArrow).visibility =
                    if (showBottomArrow) View.VISIBLE else View.GONE

            // All reads from typedArray happen above, so recycling here comes after its last use.
            typedArray.recycle()

            if (showNext) {
                findViewById<XMLTypefaceTextView>(R.id.text).let {
                    it.setPadding(
                        findViewById<XMLTypefaceTextView>(R.id.text).paddingLeft,
                        findViewById<XMLTypefaceTextView>(R.id.text).paddingTop,
                        findViewById<XMLTypefaceTextView>(R.id.text).paddingRight,
                        findViewById<XMLTypefaceTextView>(R.id.text).paddingBottom
                )
                }
            }
            findViewById<XMLTypefaceTextView>(R.id.text).let {
                it.text = textBubbleText
                it.setTypefaceFromAssets(context, typefaceName)
            }

            // When there is subtext, its vertical padding is cleared and it is shown. Otherwise
            // emptyView is shown instead and the subtext keeps its layout visibility.
            if (!bubbleSubText.isNullOrEmpty()) {
                findViewById<XMLTypefaceTextView>(R.id.subtext).let {
                    it.setPadding(
                        findViewById<XMLTypefaceTextView>(R.id.subtext).paddingLeft,
                        0,
                        findViewById<XMLTypefaceTextView>(R.id.subtext).paddingRight,
                        0
                    )
                    it.text = bubbleSubText
                    it.visibility = View.VISIBLE
                }
            } else {
                findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
            }
        }
    }

    fun setBubbleText(bubbleText: String) {
        findViewById<XMLTypefaceTextView>(R.id.text).let {
            it.text = bubbleText
        }
    }

    fun setBubbleSubText(bubbleSubText: String) {
        findViewById<XMLTypefaceTextView>(R.id.subtext).let {
            it.text = bubbleSubText
        }
    }



    /**
     * Clearing the START link leaves only the END link, so the arrow is pinned to the bubble's end
     * edge with a 20-unit margin converted by UiUtils.px. applyTo writes the edited copy back to
     * bubbleRoot.
     */
    private fun moveDownArrowToRight()  {
        val constraintSet = ConstraintSet()
        val bubbleRoot = findViewById<View>(R.id.bubbleRoot) as ConstraintLayout
        constraintSet.clone(bubbleRoot)
        constraintSet.clear(R.id.downArrow, ConstraintSet.START)
        constraintSet.connect(R.id.downArrow, ConstraintSet.END,
                R.id.bubbleRoot, ConstraintSet.END,
                UiUtils.px(context, 20f).toInt())
        constraintSet.applyTo(bubbleRoot)
    }

    /**
     * A null listener clears any click handler on the Next button.
     */
    fun setOnNextClickListener(listener: OnClickListener?) {
        findViewById<XMLTypefaceButton>(R.id.nextButton).let {
             it.setOnClickListener(listener)
        }
    }

    fun setOnDoneClickListener(listener: OnClickListener?) {
        findViewById<XMLTypefaceButton>(R.id.doneButton).let {
            it.setOnClickListener(listener)
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE. The page indicator is a
     * button in the layout.
     */
    fun setPageIndicatorVisibility(visibility: Int) {
        findViewById<XMLTypefaceButton>(R.id.pageIndicator).let {
            it.visibility = visibility
        }
    }

    fun setPageIndicatorText(text: String) {
        findViewById<XMLTypefaceButton>(R.id.pageIndicator).let {
            it.text = text
        }
    }

    fun setDoneButtonVisibility(visibility: Int) {
        findViewById<XMLTypefaceButton>(R.id.doneButton).let {
            it.visibility = visibility
        }
    }

    fun setNextButtonVisibility(visibility: Int) {
        findViewById<XMLTypefaceButton>(R.id.nextButton).let {
            it.visibility = visibility
        }
    }

    /**
     * These match the integer values read for the bottomArrowPosition attribute.
     */
    companion object {
        const val ARROW_POSITION_CENTER = 1
        const val ARROW_POSITION_RIGHT = 2
    }
}
