/*
 * Fetches a weekly workout plan by GET and maps the reply into WeeklyWorkoutPlanDataJson.
 */
package com.tellalio.android.argus.workout_plans_v2.api

import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanDataJson

class WorkoutPlanTypeRequest(var session: Session?, var type: String) : MappedResponseRequest<WeeklyWorkoutPlanDataJson>("GET", session) {

    override fun getResponseType(): Class<WeeklyWorkoutPlanDataJson> {
        return WeeklyWorkoutPlanDataJson::class.java
    }

    override fun getEncodedPath(): String {
        // The type names the file: "abc" gives "assets/fb/workout_plans_json/abc.json" before
        // formatURLEncoded is applied.
        val path = String.format("assets/fb/workout_plans_json/%s.json", type)
        return formatURLEncoded(path)
    }
}
