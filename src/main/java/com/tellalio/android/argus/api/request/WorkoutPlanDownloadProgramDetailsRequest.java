/*
 * Lists the workouts of one program with a GET to programs/v1/programs/{serverId}/workouts and
 * maps the reply onto WorkoutPlanProgramDetailsModel. The server id is stored at construction and
 * is substituted into the template only when getEncodedPath runs. The parsed tree must pass the
 * base class error check before conversion, and an IOException becomes APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.WorkoutPlanProgramDetailsModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public final class WorkoutPlanDownloadProgramDetailsRequest extends AbstractAPIRequest<WorkoutPlanProgramDetailsModel> {
    private static final String ENCODED_PATH_FORMAT_FOR_USER = "programs/v1/programs/%s/workouts";
    private String mServerId;

    public WorkoutPlanDownloadProgramDetailsRequest(String serverId) {
        super("GET");
        this.mServerId = serverId;
    }

    @Override
    public String getEncodedPath() {
        // For server id "p1" the template yields programs/v1/programs/p1/workouts, and
        // formatURLEncoded does the substitution.
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, this.mServerId);
    }

    @Override
    public WorkoutPlanProgramDetailsModel parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            return mapper.treeToValue(node, WorkoutPlanProgramDetailsModel.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
