package com.tellalio.android.argus.workout_plans_v2.api

import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanDataJson

class WorkoutPlanScheduleRequest(var session: Session?, var scheduleId: String) : MappedResponseRequest<WorkoutPlanDataJson>("GET", session) {

    override fun getResponseType(): Class<WorkoutPlanDataJson> {
        return WorkoutPlanDataJson::class.java
    }

    /**
     * scheduleId is inserted as is, then the whole path goes through formatURLEncoded. For
     * example, "abc" gives "v2/data/scheduled_workouts/abc".
     */
    override fun getEncodedPath(): String {
        val path = String.format("v2/data/scheduled_workouts/%s", scheduleId)
        return formatURLEncoded(path)
    }
}
