package com.tellalio.android.argus.diabetesCalendar.model

/** The group a calendar row is listed in: the day's week (goals and lessons) or the weekly goals. */
enum class DiabetesDataItemCategory {
    WEEK,
    WEEKLY_GOAL
}
