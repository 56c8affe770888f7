package com.tellalio.android.argus.diabetesCalendar

import com.tellalio.android.argus.diabetesCalendar.model.DiabetesCalendarDay
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel
import io.reactivex.Single
import java.util.Date

/**
 * Builds the days of the diabetes plan calendar: the goals with the progress of the logged
 * check-ins, and the curriculum's lessons.
 */
interface DiabetesGoalsService {

    fun requestDays(
        date: Date,
        startDayTimestamp: Long,
        endDayTimestamp: Long,
        curriculum: UserCurriculumModel
    ): Single<List<DiabetesCalendarDay>>
}
