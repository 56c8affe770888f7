/*
 * Wraps three callback-based API requests as RxJava Singles: fetching the weekly plans for a type,
 * fetching one user schedule by id, and creating a schedule. Each request is built and sent only
 * when the Single is subscribed. An anonymous listener forwards the API's success to onSuccess and
 * its failure to onError. Null or empty responses are turned into an empty list or a default
 * WorkoutPlanScheduleJson, so they reach subscribers as successes rather than errors.
 */
package com.tellalio.android.argus.workout_plans_v2.repository

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.SessionProvider
import com.tellalio.android.argus.workout_plans_v2.api.CreateWorkoutPlanScheduleRequest
import com.tellalio.android.argus.workout_plans_v2.api.WorkoutPlanScheduleRequest
import com.tellalio.android.argus.workout_plans_v2.api.WorkoutPlanTypeRequest
import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanDataJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanDataJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson
import io.reactivex.Single

class WorkoutPlanV2RepositoryImplementation : WorkoutPlanV2Repository {
    override fun getPlanForType(type: String): Single<List<WeeklyWorkoutPlanJson>> {
        return Single.create {
            // The session is read at subscribe time, so each subscription uses whatever session is
            // current then.
            // The plan files are assets of the app's server (assets/fb/workout_plans_json/).
            API.getInstance().asyncCallRequest(
                    WorkoutPlanTypeRequest(SessionProvider().provide(), type), object : API.OnAPIAsyncResponse<WeeklyWorkoutPlanDataJson> {
                override fun onAPIRequestSuccess(request: APIRequest<WeeklyWorkoutPlanDataJson>?, response: WeeklyWorkoutPlanDataJson?) {
                    // A null response or null data becomes an empty list, so subscribers get a
                    // successful empty result instead of an error.
                    it.onSuccess(response?.data ?: emptyList())
                }

                override fun onAPIRequestFailure(request: APIRequest<WeeklyWorkoutPlanDataJson>?, exception: APIException?) {
                    // The failure reaches the subscriber as the APIException the API handed to the
                    // listener.
                    it.onError(exception!!)
                }
            })
        }
    }

    override fun getUserSchedule(ScheduleId: String): Single<WorkoutPlanScheduleJson> {
        return Single.create {
            API.getInstance().asyncCallRequest(WorkoutPlanScheduleRequest(SessionProvider().provide(),
                    ScheduleId), object : API.OnAPIAsyncResponse<WorkoutPlanDataJson> {
                override fun onAPIRequestSuccess(request: APIRequest<WorkoutPlanDataJson>?, response: WorkoutPlanDataJson?) {
                    // Only the first schedule in data is emitted; for example, a response holding
                    // two schedules yields the first one, and an empty or missing list yields a
                    // default-constructed schedule.
                    it.onSuccess(response?.data?.firstOrNull() ?: WorkoutPlanScheduleJson())
                }

                override fun onAPIRequestFailure(request: APIRequest<WorkoutPlanDataJson>?, exception: APIException?) {
                    it.onError(exception!!)
                }

            })
        }
    }

    override fun createUserSchedule(schedule: WorkoutPlanScheduleJson): Single<WorkoutPlanScheduleJson> {
        return Single.create {
            // Unlike the two reads, this request is built from the schedule alone, with no session
            // passed in.
            API.getInstance().asyncCallRequest(CreateWorkoutPlanScheduleRequest(schedule),
                    object : API.OnAPIAsyncResponse<WorkoutPlanScheduleJson> {
                        override fun onAPIRequestSuccess(request: APIRequest<WorkoutPlanScheduleJson>?, response: WorkoutPlanScheduleJson?) {
                            // A null body still counts as success and emits a default
                            // WorkoutPlanScheduleJson.
                            it.onSuccess(response ?: WorkoutPlanScheduleJson())
                        }

                        override fun onAPIRequestFailure(request: APIRequest<WorkoutPlanScheduleJson>?, exception: APIException?) {
                            it.onError(exception!!)
                        }
                    })
        }
    }
}
