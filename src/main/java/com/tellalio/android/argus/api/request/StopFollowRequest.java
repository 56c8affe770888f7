/*
 * Stops following a user with an authenticated DELETE whose path ends in the user id, and yields
 * true when the reply holds no error.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.authentication.SessionController;


import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stops following a user.
 */
public class StopFollowRequest extends AbstractAPIRequest<Boolean> {

    private final String mUserId;

    public StopFollowRequest(String userId) {
        super("DELETE", SessionController.getDefaultSession());
        // A blank id is refused here instead of being formatted into the path.
        mUserId = SessionResponses.requireNotEmpty("userId", userId);
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded("v2/users/me/following/%s", mUserId);
    }
    @Override
    public Boolean parseResponse(InputStream stream) throws APIException {
        return SessionResponses.parseSuccess(stream);
    }
}
