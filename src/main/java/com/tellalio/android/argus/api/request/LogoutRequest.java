/*
 * Posts a logout with the given session and yields true when the reply holds no error.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;

import java.io.InputStream;

/**
 * Ends the session on the server (v2/auth/logout). The session's token travels in the headers.
 */
public class LogoutRequest extends AbstractAPIRequest<Boolean> {

    public LogoutRequest(Session session) {
        super("POST", session);
        // The null test has to follow the super call, so the superclass receives the session
        // before a null one is refused.
        if (session == null) {
            throw new NullPointerException("session cannot be null!");
        }
    }

    @Override
    public String getEncodedPath() {
        return "v2/auth/logout";
    }

    @Override
    public Boolean parseResponse(InputStream stream) throws APIException {
        return SessionResponses.parseSuccess(stream);
    }
}
