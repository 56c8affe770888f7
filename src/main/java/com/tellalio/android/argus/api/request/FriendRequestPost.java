/*
 * Posts a friend request for one user with the default session, sending the user id as the form
 * parameter "to", and maps the reply onto FriendRequestResponse.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FriendRequestResponse;
import com.tellalio.android.argus.authentication.SessionController;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a friend request to a user; answers the request created.
 */
public class FriendRequestPost extends AbstractAPIRequest<FriendRequestResponse> {

    private final String mUserId;

    public FriendRequestPost(String userId) {
        super("POST", SessionController.getDefaultSession());
        // Blank ids fail here, so an empty "to" value is never posted.
        mUserId = SessionResponses.requireNotEmpty("userId", userId);
    }

    @Override
    public String getEncodedPath() {
        return "v2/friendrequests";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("to", mUserId);
        return params;
    }

    @Override
    public FriendRequestResponse parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            // The error check runs on the tree before mapping, so an error reply is never mapped
            // onto the response class.
            ensureNotErrorOrThrowException(node, true);
            return mapper.treeToValue(node, FriendRequestResponse.class);
        } catch (IOException e) {
            // Read and mapping failures both arrive as IOException and reach the caller wrapped in
            // APIException.
            throw new APIException(e);
        }
    }
}
