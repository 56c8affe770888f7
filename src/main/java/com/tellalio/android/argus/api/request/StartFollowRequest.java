/*
 * Starts following a user with the default session by posting the user id as "userId" to the
 * following collection, and maps the reply onto StartFollowResponse.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.StartFollowResponse;
import com.tellalio.android.argus.authentication.SessionController;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts following a user; answers the follow relation.
 */
public class StartFollowRequest extends AbstractAPIRequest<StartFollowResponse> {

    private final String mUserId;

    public StartFollowRequest(String userId) {
        super("POST", SessionController.getDefaultSession());
        // Blank ids are refused here, before any request is made.
        mUserId = SessionResponses.requireNotEmpty("userId", userId);
    }

    @Override
    public String getEncodedPath() {
        // The id goes in the form, not in the path, unlike the DELETE that stops following.
        return "v2/users/me/following";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("userId", mUserId);
        return params;
    }

    @Override
    public StartFollowResponse parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            // The error check comes before mapping, so an error reply is never turned into a
            // StartFollowResponse. Read and mapping failures become APIException.
            ensureNotErrorOrThrowException(node, true);
            return mapper.treeToValue(node, StartFollowResponse.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
