/*
 * Fetches the current user's friend list with the default session, and maps each element of the
 * "friends" array onto UserPointer in the server's order.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.authentication.SessionController;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The current user's friends as a flat list (v2/users/me/friends, {"friends": [...]}).
 */
public class FriendsFlatRequest extends AbstractAPIRequest<List<UserPointer>> {

    public FriendsFlatRequest() {
        super("GET", SessionController.getDefaultSession());
    }

    @Override
    public String getEncodedPath() {
        return "v2/users/me/friends";
    }

    @Override
    public List<UserPointer> parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            final List<UserPointer> result = new ArrayList<UserPointer>();
            // A reply without a "friends" member, or with one that is not an array, yields an
            // empty list, so the result is never null.
            final JsonNode array = node == null ? null : node.get("friends");
            if (array != null && array.isArray()) {
                for (JsonNode element : array) {
                    // One element that cannot be mapped throws, and the whole list is lost as an
                    // APIException.
                    result.add(mapper.treeToValue(element, UserPointer.class));
                }
            }
            return result;
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
