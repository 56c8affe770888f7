/*
 * A floating action button with a counter badge, inflated from fab_with_counter. Setting
 * counterText writes the badge text and shows the badge only for a number other than zero.
 */
package com.tellalio.android.argus.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tellalio.android.argus.core.R

class FabWithCounter(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    var counterText: String = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.counter).visibility = if (shouldCounterBeVisible(value)) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.counter).text = value
        }

    private fun shouldCounterBeVisible(value: String): Boolean {
        // Shows the badge only for text that parses as an Int and is not exactly "" or "0". For
        // example, "3" shows it, while "0", "" and "abc" hide it. "00" parses to 0 but is not the
        // string "0", so it still shows.
        return value != CLEAR_COUNTER_TEXT_EMPTY && value != CLEAR_COUNTER_TEXT_ZERO && value.toIntOrNull() != null
    }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.fab_with_counter, this)
    }

    fun setOnFabClick(onClickListener: OnClickListener) {
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(onClickListener)
    }

    fun setOnFabClick(onClickListener: () -> Unit) {
        // Wraps the lambda in an OnClickListener and hands it to the other overload, so both forms
        // set the same button's listener.
        setOnFabClick(OnClickListener { onClickListener() })
    }

    fun clearCounterText() {
        // Going through the setter hides the badge as well as clearing its text.
        counterText = CLEAR_COUNTER_TEXT_EMPTY
    }

    companion object {
        private const val CLEAR_COUNTER_TEXT_EMPTY = ""
        private const val CLEAR_COUNTER_TEXT_ZERO = "0"
    }
}
