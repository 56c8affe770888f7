package com.tellalio.android.argus.fab

import androidx.annotation.ColorRes
import androidx.annotation.StringRes

/**
 * One option of the floating action menu: its label, the Argus icon font name of its glyph, its
 * colour and what a tap does.
 */
class FabOptionMenuItem(
        @StringRes val titleRes: Int,
        val iconName: String,
        @ColorRes val colorRes: Int,
        val action: Runnable
)
