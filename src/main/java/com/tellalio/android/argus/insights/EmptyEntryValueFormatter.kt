package com.tellalio.android.argus.insights

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * Axis label formatter of the insights graph whose points carry no label of their own.
 */
abstract class EmptyEntryValueFormatter : ValueFormatter() {
    override fun getPointLabel(entry: Entry?): String = ""
}
