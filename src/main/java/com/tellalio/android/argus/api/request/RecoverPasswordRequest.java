/*
 * Posts an e-mail address without a session and yields true when the reply holds no error.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to send a password reset mail (v2/auth/recover). An empty address is refused
 * when the request is built.
 */
public class RecoverPasswordRequest extends AbstractAPIRequest<Boolean> {

    private final String mEmailAddress;

    public RecoverPasswordRequest(String emailAddress) {
        super("POST");
        // A blank address throws NullPointerException; any other address is trimmed, so "  x  " is
        // sent as "x".
        mEmailAddress = SessionResponses.requireNotEmpty("emailAddress", emailAddress).trim();
    }

    /**
     * Returns the trimmed value that is sent, not the string that was passed in.
     */
    public String getEmailAddress() {
        return mEmailAddress;
    }

    @Override
    public String getEncodedPath() {
        return "v2/auth/recover";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("email", mEmailAddress);
        return params;
    }

    @Override
    public Boolean parseResponse(InputStream stream) throws APIException {
        return SessionResponses.parseSuccess(stream);
    }
}
