/*
 * List item that wraps one check-in, without tags, and passes type 2 to InsightListItem.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.utils.span_range.SpanType
import java.util.Date

/**
 * Type 2 separates this item from the tagged single check-in item (1) and the base default (0).
 */
class GroupedCheckInInsightListItem(val checkIn: ICheckIn,
                                    title: String,
                                    subtitle: String,
                                    spanType: SpanType,
                                    date: Date) : InsightListItem(title, subtitle, spanType, date, 2)
