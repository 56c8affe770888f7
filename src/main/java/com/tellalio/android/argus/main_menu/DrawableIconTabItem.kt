/*
 * Tab item whose bind first applies TabItem's title and colors, then sets the icon color and the
 * normal and selected drawables on a NavigationItem.
 */
package com.tellalio.android.argus.main_menu

import com.tellalio.android.argus.widget.NavigationItem

class DrawableIconTabItem(
    title: String,
    val icon: Int,
    val selectedIcon: Int,
    val iconColor: Int,
    color: Int,
    selectedColor: Int
) : TabItem(title, color, selectedColor) {
    override fun bind(tabs: NavigationItem) {
        super.bind(tabs)
        tabs.setIconColor(iconColor)
        tabs.setIconDrawable(icon)
        tabs.setSelectedIconDrawable(selectedIcon)
    }
}
