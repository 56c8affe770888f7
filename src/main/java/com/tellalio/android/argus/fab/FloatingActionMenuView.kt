/*
 * Builds a floating menu in code inside a FrameLayout: a column of option rows, a
 * FloatingActionButton and a "+" glyph drawn over the button, all anchored to the bottom end
 * corner. createViewForMenuItems fills the column from FabOptionMenuItem values. open and close
 * show or hide the column, rotate the glyph and set or clear a dim background, and toggle picks
 * between them from isOpen. The frame takes clicks only while open, which lets it close the menu
 * on a background tap.
 */
package com.tellalio.android.argus.fab

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * A floating "+" button that opens a column of options above it. Each option is a round icon in
 * its own colour with its label beside it; tapping an option closes the menu and runs its
 * action. Tapping the button or the dimmed background closes an open menu.
 */
class FloatingActionMenuView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val optionsColumn = LinearLayout(context)
    private val mainButton = FloatingActionButton(context)
    private val mainIcon = CenteredCustomFontView(context)

    var isOpen: Boolean = false
        private set

    init {
        // Every child sits 16dp from the bottom and end edges.
        val margin = dp(16)
        optionsColumn.orientation = LinearLayout.VERTICAL
        optionsColumn.gravity = Gravity.END
        optionsColumn.visibility = View.GONE
        addView(optionsColumn, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.END).apply {
            // The column starts 72dp above that margin, which clears the 56dp glyph area with 16dp
            // to spare.
            bottomMargin = margin + dp(72)
            marginEnd = margin
        })

        mainButton.setOnClickListener { toggle() }
        addView(mainButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.END).apply {
            bottomMargin = margin
            marginEnd = margin
        })
        // The glyph is a separate view so it can rotate; open turns the "+" by 45 degrees.
        mainIcon.text = "+"
        mainIcon.setTextColor(Color.WHITE)
        mainIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
        // Not clickable, so taps on the glyph go through to mainButton beneath it.
        mainIcon.isClickable = false
        mainIcon.elevation = dp(12).toFloat() // over the button, whose elevation rises while pressed
        // Sized 56dp and anchored at the same corner and margins as the button, so the glyph sits
        // over it.
        addView(mainIcon, LayoutParams(dp(56), dp(56), Gravity.BOTTOM or Gravity.END).apply {
            bottomMargin = margin
            marginEnd = margin
        })
        // Setting a click listener makes the frame clickable, so isClickable is reset right after;
        // open turns it back on so a tap on the dimmed area closes the menu.
        setOnClickListener { close() }
        isClickable = false
    }

    /** Replaces the options with one row per item, in list order from the top. */
    fun createViewForMenuItems(items: List<FabOptionMenuItem>) {
        // Old rows are removed first, so calling this again replaces the options instead of
        // appending them.
        optionsColumn.removeAllViews()
        for (item in items) {
            optionsColumn.addView(createOptionRow(item))
        }
    }

    private fun createOptionRow(item: FabOptionMenuItem): View {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL or Gravity.END
        row.setPadding(0, dp(6), dp(8), dp(6))

        val label = XMLTypefaceTextView(context)
        label.setText(item.titleRes)
        label.setTextColor(Color.WHITE)
        row.addView(label, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginEnd = dp(12) })

        val icon = CenteredCustomFontView(context)
        // The item's icon name is looked up in ArgusIconMap to get the glyph's text.
        icon.text = ArgusIconMap.getInstance()[item.iconName]
        icon.setTextColor(Color.WHITE)
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        val background = android.graphics.drawable.GradientDrawable()
        background.shape = android.graphics.drawable.GradientDrawable.OVAL
        background.setColor(ContextCompat.getColor(context, item.colorRes))
        icon.background = background
        row.addView(icon, LinearLayout.LayoutParams(dp(40), dp(40)))

        // The menu closes before the action runs, so an action that leaves the screen finds the
        // menu already closed.
        row.setOnClickListener {
            close()
            item.action.run()
        }
        return row
    }

    fun toggle() {
        if (isOpen) close() else open()
    }

    fun open() {
        isOpen = true
        optionsColumn.visibility = View.VISIBLE
        mainIcon.animate().rotation(45f).start()
        // Alpha 0x99 (153 of 255, about 60 percent) black dims what lies behind the menu.
        setBackgroundColor(Color.argb(0x99, 0, 0, 0))
        isClickable = true
    }

    fun close() {
        isOpen = false
        optionsColumn.visibility = View.GONE
        mainIcon.animate().rotation(0f).start()
        // Clearing the background removes the dim that open set.
        background = null
        isClickable = false
    }

    /**
     * Converts dp to pixels for the current screen and truncates; for example, 16dp at density 2.0
     * gives 32px.
     */
    private fun dp(value: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
