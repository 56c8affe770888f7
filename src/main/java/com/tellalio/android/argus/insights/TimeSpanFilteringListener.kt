package com.tellalio.android.argus.insights

import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput

/**
 * A parent screen that filters its own data by the time span chosen in a child insights screen.
 */
interface TimeSpanFilteringListener {
    /**
     * @param filteringInput the chosen span, or null for all time.
     */
    fun filterData(filteringInput: TimeSpanFilteringInput?)
}
