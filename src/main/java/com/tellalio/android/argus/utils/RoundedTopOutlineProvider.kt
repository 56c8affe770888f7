package com.tellalio.android.argus.utils

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** An outline (and shadow) with only the top corners rounded, by the radius in pixels. */
class RoundedTopOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // the rectangle reaches below the view by the radius, so its bottom corners are cut off
        outline.setRoundRect(0, 0, view.width, view.height + radius.toInt(), radius)
    }
}
