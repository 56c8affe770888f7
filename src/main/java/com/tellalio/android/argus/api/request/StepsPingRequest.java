/*
 * Builds a POST to v2/ping that reports a step count for one day and reads the reply as a plain
 * success flag. The constructors only store the four values. getRequestBody later nests them under
 * a "steps" object and serializes them with the shared mapper. Form parameters are reported as
 * null, so the JSON body carries the whole payload. parseResponse returns true once the reply
 * parses and passes the base class error check, and it turns read failures into APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.RequestBody;

public class StepsPingRequest extends AbstractAPIRequest<Boolean> {

    private static final String TAG = StepsPingRequest.class.getSimpleName();

    private int mSteps;
    private long mDayNumber;
    private long mTimestamp;
    private double mTimezoneOffset;

    public StepsPingRequest(int steps, long dayNumber, long timestamp, double timezoneOffset) {
        // Delegates with a null session and leaves session handling to the base class.
        this(null, steps, dayNumber, timestamp, timezoneOffset);
    }

    public StepsPingRequest(Session session, int steps, long dayNumber, long timestamp, double timezoneOffset) {
        super("POST", session);
        mSteps = steps;
        mDayNumber = dayNumber;
        mTimestamp = timestamp;
        mTimezoneOffset = timezoneOffset;
    }

    @Override
    public String getEncodedPath() {
        return "v2/ping";
    }

    @Override
    public RequestBody getRequestBody() {
        try {
            // For 1200 steps on day 17000 the body becomes
            // {"steps":{"steps":1200,"daynumber":17000,"timestamp":...,"timezone":...}}, where the
            // outer node only wraps the inner one.
            ObjectNode node = new ObjectNode(JsonNodeFactory.instance);
            ObjectNode stepsNode = new ObjectNode(JsonNodeFactory.instance);
            stepsNode.put("steps", mSteps);
            stepsNode.put("daynumber", mDayNumber);
            stepsNode.put("timestamp", mTimestamp);
            stepsNode.put("timezone", mTimezoneOffset);
            node.set("steps", stepsNode);

            String serializedRequestBody = getSharedObjectMapper().writeValueAsString(node);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, serializedRequestBody);
            return body;
        } catch (Throwable t) {
            Log.e(TAG, "Could not create request body!", t);
        }
        return null;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        return null;
    }

    @Override
    public Boolean parseResponse(InputStream stream) throws APIException {
        try {
            JsonNode node = getSharedObjectMapper().readTree(stream);
            ensureNotErrorOrThrowException(node);
        } catch (IOException e) {
            throw new APIException(e);
        }
        // Reached only when readTree and the error check both return normally; any exception from
        // either leaves the method first.
        return true;
    }
}
