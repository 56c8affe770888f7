/*
 * A GET request, under the default session, for one of a user's people lists. The path names the
 * user and the list type, and the answer is parsed from the JSON field with that same list-type
 * name. A missing or non-array field gives an empty list, and read or mapping failures are
 * rethrown as APIException.
 */
package com.tellalio.android.argus.community;

import android.net.Uri;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One of a user's people lists: v2/users/{userId}/{friends|following|followers}, answered as
 * {"<list>": [user pointers]}.
 */
public class UserPointerListRequest extends AbstractAPIRequest<List<UserPointer>> {

    private final String listType;
    private final String userId;

    public UserPointerListRequest(String listType, String userId) {
        super("GET", SessionController.getDefaultSession());
        this.listType = listType;
        this.userId = userId;
    }

    @Override
    public String getEncodedPath() {
        // A null or empty user id becomes "me", so (null, "followers") gives
        // v2/users/me/followers. Both segments are URL-encoded.
        return "v2/users/" + Uri.encode(userId == null || userId.isEmpty() ? "me" : userId) + "/" + Uri.encode(listType);
    }

    @Override
    public List<UserPointer> parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            final List<UserPointer> result = new ArrayList<>();
            // The same list-type string that formed the path selects the field, so a "friends"
            // request reads node "friends".
            final JsonNode array = node == null ? null : node.get(listType);
            if (array != null && array.isArray()) {
                for (JsonNode element : array) {
                    // Each element is mapped with the shared mapper. A mapping error is an
                    // IOException, so one bad element fails the whole parse through the catch
                    // below.
                    result.add(mapper.treeToValue(element, UserPointer.class));
                }
            }
            return result;
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
