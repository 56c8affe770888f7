package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.authentication.SessionController;


import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Decides a friend request ("accepted", "declined" or "revoked"). The request is named by its id or by the id of the user on its other side.
 */
public class FriendRequestDecisionRequest extends AbstractAPIRequest<Boolean> {

    private final String mRequestId;
    private final String mDecision;

    public FriendRequestDecisionRequest(String requestId, String decision) {
        super("PUT", SessionController.getDefaultSession());
        mRequestId = SessionResponses.requireNotEmpty("requestId", requestId);
        mDecision = SessionResponses.requireNotEmpty("decision", decision);
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded("v2/friendrequests/%s", mRequestId);
    }
    @Override
    public Map<String, String> getHttpParameters() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("status", mDecision);
        return params;
    }
    @Override
    public Boolean parseResponse(InputStream stream) throws APIException {
        return SessionResponses.parseSuccess(stream);
    }
}
