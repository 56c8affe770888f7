package com.tellalio.android.argus.utils

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** An outline (and shadow) with only the bottom corners rounded, by the radius in pixels. */
class RoundedBottomOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // the rectangle starts above the view by the radius, so its top corners are cut off
        outline.setRoundRect(0, -radius.toInt(), view.width, view.height, radius)
    }
}
