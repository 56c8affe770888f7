/*
 * Sends a username in a POST to v2/users/me and maps the reply onto UserProfile. The username is
 * stored as given. Each call to getHttpParameters builds a fresh "json" form parameter from it, so
 * trimming and serialization happen at request time. The reply is read as a tree, passed to the
 * two-argument form of the base class error check with true, and then converted with the shared
 * mapper.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ValidUserNameRequest extends AbstractAPIRequest<UserProfile> {
    private String username;

    public ValidUserNameRequest(String username) {
        // The only constructor passes null as the session.
        super("POST", null);
        this.username = username;
    }

    private static final String ENCODED_PATH_FORMAT_FOR_USER = "v2/users/me";
    private static final String TAG = ValidUserNameRequest.class.getSimpleName();


    @Override
    public Map<String, String> getHttpParameters() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("json", initializeRequest());

        return params;
    }

    private String initializeRequest() {

        Map<String, Object> postMap = new HashMap<String, Object>();
        String json = null;

        // trim() requires a non-null username and drops surrounding whitespace, so " alex " is
        // sent as {"username":"alex"}.
        postMap.put("username", username.trim());

        // A new default ObjectMapper serializes the map here, not the base class shared mapper
        // that parseResponse uses.
        ObjectMapper om = new ObjectMapper();

        try {
            json = om.writeValueAsString(postMap);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "Exception in POST REQUEST", e);
        }

        // fall back to an empty JSON object when serialization failed
        if (json == null) {
            json = "{}";
        }

        return json;
    }


    @Override
    public UserProfile parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node, true);
            return mapper.treeToValue(node, UserProfile.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }

    @Override
    public String getEncodedPath() {
        return ENCODED_PATH_FORMAT_FOR_USER;
    }
}
