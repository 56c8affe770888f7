package com.tellalio.android.argus.diabetesCalendar.repository

import android.content.Context
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel
import io.reactivex.Single
import java.util.Date

/**
 * The diabetes plan's curriculum on the server, and the goals already reported as done today.
 */
interface GlucosePlanService {

    fun saveLoggedItemsForToday(context: Context, items: HashMap<String, Any>)

    fun getLoggedItemsForToday(context: Context): HashMap<String, Any>

    fun getUserCurriculum(userId: String): Single<UserCurriculumModel>

    fun startUserCurriculum(startdate: Date, userId: String): Single<UserCurriculumModel>
}
