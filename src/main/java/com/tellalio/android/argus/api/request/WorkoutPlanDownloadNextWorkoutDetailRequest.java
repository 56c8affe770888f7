/*
 * Fetches workout detail from a caller-supplied path with a GET and maps the reply onto
 * WorkoutPlanDownloadNextWorkoutDetailModel. The templated requests fill placeholders, but this
 * one stores the path and returns it unchanged. The caller must therefore pass the path in the
 * exact form getEncodedPath is expected to return. Read and mapping failures become APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.WorkoutPlanDownloadNextWorkoutDetailModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public final class WorkoutPlanDownloadNextWorkoutDetailRequest extends AbstractAPIRequest<WorkoutPlanDownloadNextWorkoutDetailModel> {
    private String url;

    public WorkoutPlanDownloadNextWorkoutDetailRequest(String url) {
        super("GET");
        this.url = url;
    }

    @Override
    public String getEncodedPath() {
        return this.url;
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
