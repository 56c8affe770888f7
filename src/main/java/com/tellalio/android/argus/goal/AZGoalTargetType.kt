package com.tellalio.android.argus.goal

/**
 * The period a goal's value counts over. Stored goals name it in lower case ("daily", "weekly");
 * UNDEFINED is a goal without a period (e.g. a target body weight).
 */
enum class AZGoalTargetType {
    DAILY,
    WEEKLY,
    UNDEFINED
}
