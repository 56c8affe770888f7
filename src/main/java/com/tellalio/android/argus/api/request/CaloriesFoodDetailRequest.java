/*
 * Builds one call under SessionController's default session, with the path and HTTP method given
 * by the caller. The shared mapper serializes the food into a single "json" parameter. No request
 * body is set, so the parameters are what gets sent. The reply is read as a tree, checked for an
 * error member and for emptiness, then bound to FoodSearchData.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a food (its details and nutrition) to the given path with the given method, as a "json"
 * form parameter like the recipe requests, and answers the stored food.
 */
public class CaloriesFoodDetailRequest extends AbstractAPIRequest<FoodSearchData> {

    private static final String LOG_TAG = "CaloriesFoodDetailRequest";

    private final String mPath;
    private final FoodSearchData mFood;

    public CaloriesFoodDetailRequest(String path, String method, FoodSearchData food) {
        super(method, SessionController.getDefaultSession());
        // The path goes through SessionResponses.requireNotEmpty and is then used as given, so it
        // must already be URL encoded.
        mPath = SessionResponses.requireNotEmpty("path", path);
        mFood = food;
    }

    @Override
    public String getEncodedPath() {
        return mPath;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        // A null food sends no parameters. If writing the food fails, the error is logged and an
        // empty map goes out, so the call still runs without "json".
        if (mFood == null) return null;
        final Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("json", getSharedObjectMapper().writeValueAsString(mFood));
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "Could not write the food", e);
        }
        return params;
    }

    @Override
    public FoodSearchData parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            // Passing true makes a null or missing reply throw instead of binding nothing.
            ensureNotErrorOrThrowException(node, true);
            return mapper.treeToValue(node, FoodSearchData.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
