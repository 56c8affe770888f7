/*
 * Posts a caller-prepared JSON string to v2/assets and maps the reply onto
 * WorkoutPlanUpdateSubscribedReceiptModel. The string is not parsed or checked here.
 * getHttpParameters places it verbatim in a "json" form parameter on every call. The reply goes
 * through the base class error check before conversion.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class WorkoutPlanUpdateSubscribedReceiptRequest extends AbstractAPIRequest<WorkoutPlanUpdateSubscribedReceiptModel> {
    private String json;


    public WorkoutPlanUpdateSubscribedReceiptRequest(String json) {
        super("POST");
        this.json = json;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        Map<String, String> params = new HashMap<String, String>();
        // A null json is stored as a null map value, since HashMap allows null values.
        params.put("json", json);
        return params;
    }

    @Override
    public WorkoutPlanUpdateSubscribedReceiptModel parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            return mapper.treeToValue(node, WorkoutPlanUpdateSubscribedReceiptModel.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }

    @Override
    public String getEncodedPath() {
        return "v2/assets";
    }
}
