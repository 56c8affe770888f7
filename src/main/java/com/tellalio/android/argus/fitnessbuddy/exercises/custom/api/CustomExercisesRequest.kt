/*
 * Fetches the custom exercises for the given session with a GET to the same path that creation
 * posts to. The reply is parsed into the CustomExercises wrapper, whose data list the mapper turns
 * into rows.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.api

import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises

class CustomExercisesRequest(var session: Session?) : MappedResponseRequest<CustomExercises>("GET", session) {
    override fun getResponseType(): Class<CustomExercises> {
        return CustomExercises::class.java
    }

    override fun getEncodedPath(): String {
        return "v2/data/custom_exercises"
    }
}
