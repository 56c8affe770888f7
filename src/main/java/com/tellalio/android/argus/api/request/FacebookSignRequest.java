package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs in (or up) with a Facebook access token; answers the new session. A missing token is sent as none, and the server refuses it.
 */
public class FacebookSignRequest extends AbstractAPIRequest<Session> {

    private final String mToken;

    public FacebookSignRequest(String token) {
        super("POST");
        mToken = token;
    }

    @Override
    public String getEncodedPath() {
        return "v2/auth/facebook";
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
