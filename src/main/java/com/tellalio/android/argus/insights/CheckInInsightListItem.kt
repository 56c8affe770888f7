/*
 * List item that wraps a single check-in together with its tag strings. It passes type 1 to
 * InsightListItem.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.utils.span_range.SpanType
import java.util.Date

/**
 * The fixed type value 1 separates this item from the base default of 0 and from the grouped
 * item's 2.
 */
class CheckInInsightListItem(val checkIn: ICheckIn,
                             val tags: List<String>,
                             title: String,
                             subtitle: String,
                             spanType: SpanType,
                             date: Date) : InsightListItem(title, subtitle, spanType, date, 1)
