/*
 * Makes the scheduled days bold and coloured. The calendar tests each day against the stored set
 * and styles only those that match.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.tellalio.android.argus.utils.AppContextProvider

/**
 * Marks the days that have a scheduled workout: bold, in the given colour.
 */
internal class SelectedEventDecorator(colorRes: Int, dates: Collection<CalendarDay>) : DayViewDecorator {

    /**
     * A private copy as a set gives fast membership checks and ignores later edits to the
     * argument.
     */
    private val dates: Set<CalendarDay> = HashSet(dates)
    /**
     * The colour is read once from the app context, not on each decorate call.
     */
    private val color: Int = ContextCompat.getColor(AppContextProvider.getContext(), colorRes)

    override fun shouldDecorate(day: CalendarDay): Boolean = dates.contains(day)

    override fun decorate(view: DayViewFacade) {
        view.addSpan(ForegroundColorSpan(color))
        view.addSpan(StyleSpan(Typeface.BOLD))
    }
}
