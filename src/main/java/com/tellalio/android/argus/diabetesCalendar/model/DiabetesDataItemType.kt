package com.tellalio.android.argus.diabetesCalendar.model

/** What a row of the diabetes plan calendar stands for. */
enum class DiabetesDataItemType {
    /** A daily or weekly goal with its progress. */
    GOAL,
    /** A lesson of the curriculum. */
    LESSON,
    /** The invitation to set up more goals. */
    SETUP,
    /** The header that opens a group of rows (week name, weekly goals). */
    CATEGORY_HEADER,
    /** A line inside an expanded goal (for instance one medicine). */
    DETAILS
}
