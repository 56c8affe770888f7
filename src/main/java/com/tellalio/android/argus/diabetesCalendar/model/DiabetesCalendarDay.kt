/*
 * Groups one date's item categories and decides once, at construction, whether the day is
 * complete.
 */
package com.tellalio.android.argus.diabetesCalendar.model

import org.threeten.bp.LocalDate

class DiabetesCalendarDay(
        val date: LocalDate,
        val categories: List<DiabetesItemCategory>
) {
    /**
     * Day completed if all categories completed
     */
    val isCompleted: Boolean = categories.all { it.isProgressComplete }

    override fun toString(): String =
            "DiabetesCalendarDay(date=$date, categories=$categories)"

    companion object {
        /**
         * Returns the first day with an equal date, or null when there is none.
         */
        fun List<DiabetesCalendarDay>.getByDate(date: LocalDate): DiabetesCalendarDay? =
                this.find { it.date == date }
    }

}
