/*
 * Deletes one custom exercise by placing its id in the path; id 42 gives
 * v2/data/custom_exercises/42. The reply is parsed as Any, so it has no fixed shape.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.api

import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.MappedResponseRequest

class DeleteCustomExerciseRequest(var exerciseId: Long, var session: Session) : MappedResponseRequest<Any>("DELETE", session) {

    override fun getResponseType(): Class<Any> {
        return Any::class.java
    }

    override fun getEncodedPath(): String {
        return "v2/data/custom_exercises/$exerciseId"
    }
}
