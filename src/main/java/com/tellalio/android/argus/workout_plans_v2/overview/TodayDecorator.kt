/*
 * Highlights the current date in a MaterialCalendarView with a circular background. Today's date
 * is captured once when the decorator is constructed, and the drawable is loaded once from the app
 * context and reused. The !! throws if the resource cannot be loaded.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.graphics.drawable.Drawable

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.AppContextProvider
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

/**
 * Highlights today's date with a circular background.
 */
internal class TodayDecorator : DayViewDecorator {

    private val today: CalendarDay = CalendarDay.today()
    private val backgroundDrawable: Drawable =
        AppContextProvider.getContext().getDrawable(R.drawable.calendar_today_circle)!!;

    override fun shouldDecorate(day: CalendarDay): Boolean {
        return today == day
    }

    override fun decorate(view: DayViewFacade) {
        view.setBackgroundDrawable(backgroundDrawable);
    }
}
