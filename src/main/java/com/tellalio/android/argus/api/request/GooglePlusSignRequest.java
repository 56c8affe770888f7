package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs in (or up) with a Google ID token; answers the new session. A missing token is sent as none, and the server refuses it.
 */
public class GooglePlusSignRequest extends AbstractAPIRequest<Session> {

    private final String mToken;

    public GooglePlusSignRequest(String token) {
        super("POST");
        mToken = token;
    }

    @Override
    public String getEncodedPath() {
        return "v2/auth/google";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        final Map<String, String> params = new HashMap<String, String>();
        SessionResponses.put(params, "token", mToken);
        return params;
    }

    @Override
    public Session parseResponse(InputStream stream) throws APIException {
        return SessionResponses.parseSession(stream);
    }
}
