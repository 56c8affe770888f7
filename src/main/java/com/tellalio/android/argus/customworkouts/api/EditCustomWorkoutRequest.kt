/*
 * Sends changes to an existing custom workout as a PUT under the default session, addressed by its
 * backend id in the path. Unlike the create request, the workout is sent as a single "json" HTTP
 * parameter rather than as a request body. The reply is mapped back into a
 * WorkoutDetailsDataModel.
 */
package com.tellalio.android.argus.customworkouts.api

import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

class EditCustomWorkoutRequest(
        val workout: WorkoutDetailsDataModel,
): MappedResponseRequest<WorkoutDetailsDataModel>("PUT", SessionController.getDefaultSession()){

    override fun getEncodedPath(): String {
        return "v2/data/custom_workouts/" + workout.getBackendId()
    }

    override fun getResponseType(): Class<WorkoutDetailsDataModel> = WorkoutDetailsDataModel::class.java;

    override fun getHttpParameters(): MutableMap<String, String>? {
        val ret = hashMapOf<String, String>();
        // This uses a new ObjectMapper, not the shared one, so settings applied to the shared
        // mapper do not affect this serialization.
        val mapper = ObjectMapper();
        try{
            val json = mapper.writeValueAsString(workout);
            ret.put("json", json);
        }catch (e: JsonProcessingException){
            Log.e("EditExerciseRequest","Failed to prepare json", e);
        }
        return ret;
    }

}
