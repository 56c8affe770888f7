/*
 * Fetches one user by id with a GET to v2/users/{id} and maps the JSON reply onto User. The id is
 * required at construction, and the path is built from it each time getEncodedPath runs. The reply
 * tree goes through the base class error check before Jackson converts it, and any IOException is
 * rethrown as APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.User;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class UserRequest extends AbstractAPIRequest<User> {
	
	private static final String ENCODED_PATH_FORMAT_FOR_USER = "v2/users/%s";
	private String id;
	
	public UserRequest(String id) {
		this(null, id);
	}

	public UserRequest(Session session, String userId) {
		super("GET", session);
		this.id = userId;
		// The check runs after the assignment, but a null id still aborts construction with this
		// exception, so no instance ever holds a null id.
		if (id == null) {
			throw new NullPointerException("userId cannot be null!");
		}
	}
	
	@Override
	public String getEncodedPath() {
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, id);
    }
	
	@Override
	public User parseResponse(InputStream stream) throws APIException {
		try {
			ObjectMapper mapper = getSharedObjectMapper();
            JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
			return mapper.treeToValue(node, User.class);
		} catch (IOException e) {
			throw new APIException(e);
		}
	}
}
