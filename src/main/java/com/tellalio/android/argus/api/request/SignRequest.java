/*
 * Builds a POST without a session that sends e-mail and password as form parameters. The mode
 * picks the sign-in or sign-up path, and the reply is read into a Session.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs in (v2/auth/signin) or up (v2/auth/signup) with e-mail and password; answers the new
 * session. An empty e-mail or password is refused when the request is built.
 */
public class SignRequest extends AbstractAPIRequest<Session> {

    /**
     * Each mode carries the path it posts to, and getEncodedPath reads that path directly.
     */
    public enum Mode {
        IN("v2/auth/signin"),
        UP("v2/auth/signup");

        private final String mPath;

        Mode(String path) {
            mPath = path;
        }
    }

    private final String mEmail;
    private final String mPassword;
    private final Mode mMode;

    public SignRequest(String email, String password, Mode mode) {
        super("POST");
        // Arguments are checked in the order e-mail, password, mode, so the first bad one names
        // the exception. The e-mail is trimmed.
        mEmail = SessionResponses.requireNotEmpty("email", email).trim();
        // The password is kept exactly as typed, spaces included, although a password of only
        // spaces is refused.
        mPassword = SessionResponses.requireNotEmpty("password", password);
        if (mode == null) {
            throw new NullPointerException("mode cannot be null!");
        }
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    @Override
    public String getEncodedPath() {
        return mMode.mPath;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("email", mEmail);
        params.put("password", mPassword);
        return params;
    }

    @Override
    public Session parseResponse(InputStream stream) throws APIException {
        return SessionResponses.parseSession(stream);
    }
}
