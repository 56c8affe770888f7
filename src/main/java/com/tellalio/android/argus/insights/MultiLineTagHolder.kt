package com.tellalio.android.argus.insights

import android.widget.ImageButton
import android.widget.RelativeLayout
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText

/**
 * A list row that shows a check-in's tags on up to two lines plus a "more" counter.
 */
interface MultiLineTagHolder {
    val tagIconTextFirstLine: CenteredCustomFontViewWithText
    val tagIconTextSecondLine: CenteredCustomFontViewWithText
    val tagIconTextMore: CenteredCustomFontViewWithText

    /** The row's note button, if it has one. */
    val imageButton: ImageButton?
    val tagsView: RelativeLayout
}
