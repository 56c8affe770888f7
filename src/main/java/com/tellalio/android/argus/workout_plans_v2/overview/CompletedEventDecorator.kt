/*
 * Gives the completed days a background and a text colour in the calendar. The calendar asks
 * shouldDecorate for each day, and calls decorate for the days in the set.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.graphics.drawable.Drawable
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.tellalio.android.argus.utils.AppContextProvider

/**
 * Marks the days whose workout is done: the given background, with the text in the given colour.
 */
internal class CompletedEventDecorator(
    colorRes: Int,
    private val background: Drawable?,
    dates: Collection<CalendarDay>
) : DayViewDecorator {

    /**
     * Copied into a set, so each day lookup works by CalendarDay equality, and later changes to
     * the caller's collection have no effect.
     */
    private val dates: Set<CalendarDay> = HashSet(dates)
    /**
     * Turned from a resource id into a colour once, when the decorator is built.
     */
    private val color: Int = ContextCompat.getColor(AppContextProvider.getContext(), colorRes)

    override fun shouldDecorate(day: CalendarDay): Boolean = dates.contains(day)

    override fun decorate(view: DayViewFacade) {
        // With a null background only the text colour changes.
        background?.let { view.setBackgroundDrawable(it) }
        view.addSpan(ForegroundColorSpan(color))
    }
}
