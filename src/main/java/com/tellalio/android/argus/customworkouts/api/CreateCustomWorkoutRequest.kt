/*
 * Sends a new custom workout to the custom workouts endpoint as a POST under the default session.
 * The workout is serialized to JSON with a user_id field added, and the reply is mapped back into
 * a WorkoutDetailsDataModel.
 */
package com.tellalio.android.argus.customworkouts.api

import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.fasterxml.jackson.databind.node.ObjectNode
import okhttp3.RequestBody

class CreateCustomWorkoutRequest(
        val workout: WorkoutDetailsDataModel,
        val userId: String?,
): MappedResponseRequest<WorkoutDetailsDataModel>("POST", SessionController.getDefaultSession()){

    override fun getResponseType(): Class<WorkoutDetailsDataModel> = WorkoutDetailsDataModel::class.java;

    override fun getEncodedPath(): String {
        return "v2/data/custom_workouts";
    }

    override fun getRequestBody(): RequestBody?{
        // serialize the workout and add the user id as an extra field
        val obj = getSharedObjectMapper().valueToTree<ObjectNode>(workout);
        // Jackson's put writes an explicit JSON null when userId is null. It replaces any user_id
        // field already produced by serializing the workout.
        obj.put("user_id", userId);
        val bodyString = getSharedObjectMapper().writeValueAsString(obj);
        return RequestBody.create(APIRequest.JSON_MEDIA_TYPE, bodyString);
    }
}
