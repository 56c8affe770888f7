/*
 * A tab item that runs the base binding and then shows iconCode as a font glyph on the navigation
 * item.
 */
package com.tellalio.android.argus.main_menu

import com.tellalio.android.argus.widget.NavigationItem

class FontIconTabItem constructor(title: String, val iconCode: String, color: Int, selectedColor: Int) : TabItem(title, color, selectedColor) {

    override fun bind(tabs: NavigationItem) {
        super.bind(tabs)
        tabs.setTextIcon(iconCode)
    }
}
