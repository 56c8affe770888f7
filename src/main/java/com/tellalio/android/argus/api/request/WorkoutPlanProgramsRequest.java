/*
 * Builds a GET request for programs/v1/programs with the default session and turns the reply into
 * a list of DataProgram. The reply may be a bare array or an object holding a "programs" array;
 * any other shape gives an empty list, not an error.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The workout plan programs on offer (programs/v1/programs, {"programs": [...]} or a plain array).
 */
public final class WorkoutPlanProgramsRequest extends AbstractAPIRequest<List<DataProgram>> {

    public WorkoutPlanProgramsRequest() {
        super("GET", SessionController.getDefaultSession());
    }

    @Override
    public String getEncodedPath() {
        return "programs/v1/programs";
    }

    @Override
    public List<DataProgram> parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            // Example: [{..},{..}] is used as it is; {"programs":[{..}]} uses the inner array; {}
            // gives null and {"programs":{}} a non-array, and both skip the loop below and return
            // an empty list.
            final JsonNode array = node != null && node.isArray() ? node : (node == null ? null : node.get("programs"));
            final List<DataProgram> result = new ArrayList<DataProgram>();
            if (array != null && array.isArray()) {
                for (JsonNode element : array) {
                    result.add(mapper.treeToValue(element, DataProgram.class));
                }
            }
            return result;
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
