/*
 * Base model for insight list rows; type tells row kinds apart.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.utils.span_range.SpanType
import java.util.Date

/**
 * When type is left out it defaults to 0, while the check-in subclasses use 1 and 2.
 */
open class InsightListItem(
    val title: String,
    val subtitle: String,
    val spanType: SpanType,
    val date: Date,
    val type: Int = 0
)
