/*
 * Fetches workout detail from a caller-supplied path with a GET and maps the reply onto
 * WorkoutPlanDownloadNextWorkoutDetailModel, with the same model and flow as
 * WorkoutPlanDownloadNextWorkoutDetailRequest. The stored path is returned unchanged as the
 * encoded path. A reply that fails to read or convert surfaces as APIException, and the base class
 * error check runs first.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.WorkoutPlanDownloadNextWorkoutDetailModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public final class WorkoutPlanWorkoutDetailRequest extends AbstractAPIRequest<WorkoutPlanDownloadNextWorkoutDetailModel> {
    private String path;

    public WorkoutPlanWorkoutDetailRequest(String path) {
        super("GET");
        this.path = path;
    }

    @Override
    public String getEncodedPath() {
        return this.path;
    }

    @Override
    public WorkoutPlanDownloadNextWorkoutDetailModel parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            return mapper.treeToValue(node, WorkoutPlanDownloadNextWorkoutDetailModel.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
