/*
 * Gives subclasses a parser that maps the whole JSON reply onto the class they name, so each one
 * supplies only its path, parameters and getResponseType.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * A request whose whole reply maps onto one class, named by {@link #getResponseType()}.
 */
public abstract class MappedResponseRequest<T> extends AbstractAPIRequest<T> {

    public MappedResponseRequest(String httpMethod) {
        super(httpMethod);
    }

    public MappedResponseRequest(String httpMethod, Session session) {
        super(httpMethod, session);
    }

    /**
     * Called on each parse, after the error check, to pick the target class.
     */
    public abstract Class<T> getResponseType();

    @Override
    public T parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node);
            // A reply with no JSON content yields null instead of an exception, so callers must
            // allow a null result.
            if (node == null || node.isMissingNode()) {
                return null;
            }
            return mapper.treeToValue(node, getResponseType());
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
