/*
 * Builds the GET request for v2/users/me with the given session and maps the JSON reply, after an
 * error check, to a UserProfile; a read or mapping failure becomes APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * The profile of the session's user (v2/users/me).
 */
public class UserProfileRequest extends AbstractAPIRequest<UserProfile> {

    public UserProfileRequest(Session session) {
        super("GET", session);
        // The check runs after super(), so a null session reaches the base constructor before it
        // is rejected here.
        if (session == null) {
            throw new NullPointerException("session cannot be null!");
        }
    }

    @Override
    public String getEncodedPath() {
        return "v2/users/me";
    }

    @Override
    public UserProfile parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node, true);
            return mapper.treeToValue(node, UserProfile.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
