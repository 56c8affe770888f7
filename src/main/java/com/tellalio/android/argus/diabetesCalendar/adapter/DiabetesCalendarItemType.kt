package com.tellalio.android.argus.diabetesCalendar.adapter

/** The row kinds of the diabetes calendar list. */
enum class DiabetesCalendarItemType {
    HEADER,
    ITEM,
    EXPANDABLE_ITEM,
    DETAILS_ITEM,
    CLOSING_ITEM
}
