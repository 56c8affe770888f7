/*
 * Sends a DELETE for one custom workout, addressed by its numeric id, under the default session.
 * The reply is mapped to an untyped Any.
 */
package com.tellalio.android.argus.customworkouts.api

import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController

class DeleteCustomWorkoutRequest(val id: Long): MappedResponseRequest<Any>("DELETE", SessionController.getDefaultSession()){

    override fun getEncodedPath(): String {
        // For id 42 the path becomes v2/data/custom_workouts/42.
        return "v2/data/custom_workouts/" + id;
    }

    override fun getResponseType(): Class<Any> {
        return Any::class.java;
    }
}
