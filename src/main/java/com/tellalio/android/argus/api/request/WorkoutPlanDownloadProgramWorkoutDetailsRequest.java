/*
 * Fetches the details of one workout inside one program with a GET to
 * programs/v1/programs/{serverId}/workouts/{id}/details and maps the reply onto
 * WorkoutPlanProgramWorkoutDetailsModel. Both ids are kept until getEncodedPath fills the two
 * placeholders. The reply is error-checked before conversion.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.WorkoutPlanProgramWorkoutDetailsModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public final class WorkoutPlanDownloadProgramWorkoutDetailsRequest extends AbstractAPIRequest<WorkoutPlanProgramWorkoutDetailsModel> {
    private static final String ENCODED_PATH_FORMAT_FOR_USER = "programs/v1/programs/%s/workouts/%s/details";
    private String mServerId;
    private String mId;

    public WorkoutPlanDownloadProgramWorkoutDetailsRequest(String serverId, String id) {
        super("GET");
        this.mServerId = serverId;
        this.mId = id;
    }

    @Override
    public String getEncodedPath() {
        // The arguments fill the placeholders in order, so serverId "p1" and id "w7" give
        // programs/v1/programs/p1/workouts/w7/details, and swapping them would ask for a different
        // resource.
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, this.mServerId, this.mId);
    }

    @Override
    public WorkoutPlanProgramWorkoutDetailsModel parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            return mapper.treeToValue(node, WorkoutPlanProgramWorkoutDetailsModel.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
