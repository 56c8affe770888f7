/*
 * Logs a workout id against a schedule with a POST to programs/v1/schedules/{scheduleID}/log. The
 * schedule id goes into the path, and the workout id travels as a "json" form parameter holding
 * {"workout_id": ...}. No data comes back: parseResponse returns true once the reply parses and
 * passes the base class error check.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class WorkoutPlanLogWorkoutRequest extends AbstractAPIRequest<Boolean> {
    private static final String ENCODED_PATH_FORMAT_FOR_USER = "programs/v1/schedules/%s/log";
    private static final String TAG = "WorkoutPlanLogWorkoutRequest";
    private String scheduleID;
    private String workoutId;

    public WorkoutPlanLogWorkoutRequest(String scheduleID, String workoutId) {
        super("POST");
        this.scheduleID = scheduleID;
        this.workoutId = workoutId;
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, this.scheduleID);
    }

    @Override
    public Map<String, String> getHttpParameters() {
        HashMap<String, String> params = new HashMap<>();

        // Builds the parameter with the ObjectMapperProvider shared instance, not with the
        // getSharedObjectMapper that parseResponse uses.
        ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
        ObjectNode json = mapper.createObjectNode();
        // Jackson writes a null workoutId as a JSON null, which gives {"workout_id":null}.
        json.put("workout_id", this.workoutId);

        try {
            params.put("json", mapper.writeValueAsString(json));
        } catch (JsonProcessingException e) {
            Log.e(TAG, "JsonProcessingException httpparameters ", e);
        }
        return params;
    }

    @Override
    public Boolean parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            return true;
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
