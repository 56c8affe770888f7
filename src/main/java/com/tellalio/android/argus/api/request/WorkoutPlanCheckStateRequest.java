/*
 * Asks for the next state of one schedule with a GET to programs/v1/schedules/{id}/next. The
 * schedule id fills the single placeholder when the path is requested. The reply is error-checked
 * and mapped onto WorkoutPlanCheckStateModel, and any IOException from reading or mapping is
 * rethrown as APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.WorkoutPlanCheckStateModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public final class WorkoutPlanCheckStateRequest extends AbstractAPIRequest<WorkoutPlanCheckStateModel> {
    private static final String ENCODED_PATH_FORMAT_FOR_USER = "programs/v1/schedules/%s/next";
    private String scheduleID;

    public WorkoutPlanCheckStateRequest(String scheduleID) {
        // Uses the method-only base constructor, so no session is passed by this class.
        super("GET");
        this.scheduleID = scheduleID;
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, this.scheduleID);
    }

    @Override
    public WorkoutPlanCheckStateModel parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            return mapper.treeToValue(node, WorkoutPlanCheckStateModel.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
