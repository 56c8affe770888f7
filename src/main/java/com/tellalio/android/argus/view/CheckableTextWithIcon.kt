/*
 * A checkable frame that inflates a radio-style layout with an icon and a text label, the text
 * taken from the custom_text attribute. Clicks on the frame or on the icon both end in toggle,
 * which goes through setChecked. That method mirrors the state onto the icon, then notifies the
 * plain listener and then the group listener. A broadcasting flag keeps a listener from changing
 * the state again while those callbacks run.
 */
package com.tellalio.android.argus.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.tellalio.android.argus.exercises.R

import hell.layouts.CheckablesGroup
import hell.views.Checkable
import hell.views.CheckableImageView
import hell.views.OnCheckedChangeListener

class CheckableTextWithIcon : FrameLayout, Checkable {
    private var _checked: Boolean = false
    /**
     * True only while setChecked is calling the listeners, and it guards against re-entry.
     */
    private var broadcasting: Boolean = false
    private var onCheckedChangeCheckableGroupListener: CheckablesGroup.OnCheckedChangeCheckableGroupListener? = null
    private var onCheckedChangedListener: OnCheckedChangeListener? = null
    private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_radio, this, true)
        setOnClickListener {
            toggle()
        }
        // Icon clicks are passed on as a click on the frame, so toggle runs once through the
        // frame's own listener.
        findViewById<CheckableImageView>(R.id.customRadioImageView).setOnClickListener {
            performClick()
        }
        val array = context.obtainStyledAttributes(attrs, R.styleable.CheckableTextWithIcon, defStyleAttr, 0)

        // The custom_text attribute is required: if it is missing, getString returns null and the
        // !! throws while the view is being built.
        val string = array.getString(R.styleable.CheckableTextWithIcon_custom_text)!!
        findViewById<XMLTypefaceTextView>(R.id.customRadioTextView).text = string

        // The styled attributes are released once the text has been read, because the typed array
        // may be reused after recycling.
        array.recycle()
    }

    override fun isChecked(): Boolean {
        return _checked
    }

    override fun setChecked(checked: Boolean) {

        // Setting the current value again returns at once, so listeners never hear about a change
        // that did not happen.
        if (this._checked == checked) {
            return
        }

        // Avoid infinite recursions if setChecked() is called from a listener
        if (broadcasting) {
            return
        }

        this._checked = checked
        refreshImageState()

        // While the flag is set, a nested setChecked call with a different value is dropped, not
        // queued, so the state stays at what the listeners were told.
        broadcasting = true
        onCheckedChangedListener?.onCheckedChanged(this, this._checked)
        onCheckedChangeCheckableGroupListener?.onCheckedChanged(this, this._checked)
        broadcasting = false
    }

    private fun refreshImageState() {
        findViewById<CheckableImageView>(R.id.customRadioImageView).isChecked = _checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserve room for the checked state
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            // Adds state_checked into the slot reserved above, so state-based drawables can show
            // the checked look.
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun toggle() {
        // Goes through setChecked, so a toggle gets the same early return, icon refresh and
        // listener calls as a direct set.
        isChecked = !isChecked
    }

    override fun setOnCheckedChangeListener(onCheckedChangedListener: OnCheckedChangeListener?) {
        this.onCheckedChangedListener = onCheckedChangedListener
    }

    override fun setOnCheckedChangeGroupListener(onCheckedChangeCheckableGroupListener: CheckablesGroup.OnCheckedChangeCheckableGroupListener?) {
        this.onCheckedChangeCheckableGroupListener = onCheckedChangeCheckableGroupListener
    }
}
