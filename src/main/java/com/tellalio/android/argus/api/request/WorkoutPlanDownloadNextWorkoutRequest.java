/*
 * Loads one program workout with a GET to a caller-supplied path and maps the reply straight onto
 * DataProgramWorkout, a workout-plan data class rather than an api model. The path is returned as
 * stored, with no placeholder filling. An IOException while reading or converting is wrapped in
 * APIException, and the base class error check runs first.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public final class WorkoutPlanDownloadNextWorkoutRequest extends AbstractAPIRequest<DataProgramWorkout> {
    private String url;

    public WorkoutPlanDownloadNextWorkoutRequest(String url) {
        super("GET");
        this.url = url;
    }

    @Override
    public String getEncodedPath() {
        return this.url;
    }

    @Override
    public DataProgramWorkout parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            return mapper.treeToValue(node, DataProgramWorkout.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
