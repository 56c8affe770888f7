/*
 * Keeps today's logged plan items as JSON in shared preferences, and fetches or starts a user's
 * curriculum over the API, both times for the fixed curriculum id "diabetes_type2-1". The
 * curriculum calls wrap the callback-based API.asyncCallRequest in an RxJava Single. Each
 * subscription therefore sends a new request, and its callback ends the Single with one success or
 * one error.
 */
package com.tellalio.android.argus.diabetesCalendar.repository

import android.content.Context

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.SessionProvider
import com.tellalio.android.argus.diabetesCalendar.api.CreateUserCurriculumRequest
import com.tellalio.android.argus.diabetesCalendar.api.UserCurriculumRequest
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.Single

import java.util.Date

class GlucosePlanServiceImpl : GlucosePlanService {
    override fun saveLoggedItemsForToday(
            context: Context,
            items : HashMap<String, Any>) {
        // Each save replaces the whole stored map under a single key, and apply() updates memory
        // at once while the write to disk happens in the background.
        val sharedPreferences = context.getSharedPreferences("IHR_Preferences", Context.MODE_PRIVATE)
        sharedPreferences
                .edit()
                .putString("gb_plan_completed_items_today", Gson().toJson(items))
                .apply()
    }

    override fun getLoggedItemsForToday(context: Context) : HashMap<String, Any> {
        // If the getter hands back "{}", Gson parses it into an empty map.
        val gbPlanCompletedItemsToday = IHRPreferencesImpl().getGBPlanCompletedItemsToday("{}")
        val type = object : TypeToken<HashMap<String, Any>>() {}.type
        // Gson turns JSON numbers in an Any-typed map into Double, so a saved Int 3 is read back
        // as 3.0.
        return Gson().fromJson<Any>(gbPlanCompletedItemsToday, type) as HashMap<String, Any>
    }

    override fun getUserCurriculum(userId: String) : Single<UserCurriculumModel> {
        return Single.create { emitter ->
            val request = UserCurriculumRequest(
                    SessionProvider().provide(),
                    "diabetes_type2-1",
                    userId
            )

            API.getInstance().asyncCallRequest(request, object : API.OnAPIAsyncResponse<UserCurriculumModel>{
                override fun onAPIRequestSuccess(p0: APIRequest<UserCurriculumModel>?, p1: UserCurriculumModel?) {
                    // A success without a body still emits a model, with an empty curriculumId,
                    // empty lessons and a null startTimestamp.
                    emitter.onSuccess(p1 ?: UserCurriculumModel())
                }

                override fun onAPIRequestFailure(p0: APIRequest<UserCurriculumModel>?, p1: APIException?) {
                    emitter.onError(p1!!)
                }
            })
        }
    }

    override fun startUserCurriculum(startdate: Date, userId: String) : Single<UserCurriculumModel> {
        return Single.create { emitter ->
            API.getInstance().asyncCallRequest(
                    CreateUserCurriculumRequest(
                            userId,
                            startdate,
                            "diabetes_type2-1"
                    ),
                    object : API.OnAPIAsyncResponse<UserCurriculumModel>
                    {
                        override fun onAPIRequestSuccess(p0: APIRequest<UserCurriculumModel>?, p1: UserCurriculumModel?) {
                            // As in getUserCurriculum, a null body becomes a blank model rather
                            // than an error.
                            emitter.onSuccess(p1 ?: UserCurriculumModel())
                        }

                        override fun onAPIRequestFailure(p0: APIRequest<UserCurriculumModel>?, p1: APIException?) {
                            emitter.onError(p1!!)
                        }
                    }
            )
        }
    }
}
