package com.tellalio.android.argus.main_menu

import com.tellalio.android.argus.widget.NavigationItem

/**
 * One tab of a bottom navigation bar: its title and its normal and selected colours. Subclasses
 * add the icon (font glyph or drawable).
 */
open class TabItem(val title: String, val color: Int, val selectedColor: Int) {

    /**
     * Shows this tab's title and colours on the navigation item.
     */
    open fun bind(tabs: NavigationItem) {
        tabs.setText(title)
        tabs.setColor(color)
        tabs.setSelectedColor(selectedColor)
    }
}
