/*
 * Tab item like DrawableIconTabItem that also sets an icon tint color during bind. The title and
 * colors go to TabItem, and the icon fields are applied to the NavigationItem after super.bind.
 */
package com.tellalio.android.argus.main_menu

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.tellalio.android.argus.widget.NavigationItem

class DrawableIconTabItemTint(
    val context: Context, title: String,
    @param:DrawableRes val icon: Int,
    @param:DrawableRes val selectedIcon: Int,
    val tintColor: Int,
    @param:ColorInt val iconColor: Int, @param:ColorInt color: Int,
    @param:ColorInt selectedColor: Int
) : TabItem(title, color, selectedColor) {
    override fun bind(tabs: NavigationItem) {
        super.bind(tabs)
        tabs.setIconColor(iconColor)
        // The tint is set after the icon color and before the drawables are assigned.
        tabs.setIconTintColor(tintColor)
        tabs.setIconDrawable(icon)
        tabs.setSelectedIconDrawable(selectedIcon)
    }
}
