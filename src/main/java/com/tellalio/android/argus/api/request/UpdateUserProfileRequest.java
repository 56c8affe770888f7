/*
 * Sends the given profile as a JSON body in a PUT with the given session, and maps the reply onto
 * UserProfile. The body is serialised each time getRequestBody is called, so any change made to
 * the profile object after construction is what gets sent.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.RequestBody;

/**
 * Stores the profile of the session's user (PUT v2/users/me, the profile as JSON) and answers
 * the stored profile.
 */
public class UpdateUserProfileRequest extends AbstractAPIRequest<UserProfile> {

    private final UserProfile mUserProfile;

    public UpdateUserProfileRequest(Session session, UserProfile userProfile) {
        super("PUT", session);
        // This check follows the super call, so the superclass receives the session even when it
        // is null.
        if (session == null || userProfile == null) {
            throw new NullPointerException("session and userProfile cannot be null!");
        }
        mUserProfile = userProfile;
    }

    @Override
    public String getEncodedPath() {
        return "v2/users/me";
    }

    @Override
    public RequestBody getRequestBody() {
        // A serialisation failure surfaces here as IllegalStateException, not at construction.
        return SessionResponses.json(mUserProfile);
    }

    @Override
    public UserProfile parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            // The reply is checked for an error before mapping, and read and mapping failures are
            // wrapped in APIException.
            ensureNotErrorOrThrowException(node, true);
            return mapper.treeToValue(node, UserProfile.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
