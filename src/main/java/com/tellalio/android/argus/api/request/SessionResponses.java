/*
 * Holds static helpers the request classes share: three reply parsers, a JSON body builder, an
 * argument check and a map helper. Each parser reads the stream into a tree with the shared
 * mapper, runs the error check before looking at any member, and wraps IOException in
 * APIException. The private constructor keeps the class from being instantiated.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.APIServerException;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Helpers the sign-in and small requests share: the session reply, the "true unless an error"
 * reply and JSON bodies.
 */
final class SessionResponses {

    private SessionResponses() {
    }

    /**
     * Reads {"userId": ..., "accessToken": ...}; a reply without both is an error.
     */
    static Session parseSession(InputStream stream) throws APIException {
        try {
            final JsonNode node = AbstractAPIRequest.getSharedObjectMapper().readTree(stream);
            AbstractAPIRequest.ensureNotErrorOrThrowException(node, true);
            // hasNonNull treats a JSON null like a missing member, and asText turns a number into
            // text, so a userId of 42 becomes "42".
            final String userId = node.hasNonNull("userId") ? node.get("userId").asText() : null;
            final String accessToken = node.hasNonNull("accessToken") ? node.get("accessToken").asText() : null;
            // A reply missing either value is reported as a server error with code 0 instead of
            // yielding a half-built session.
            if (userId == null || accessToken == null) {
                throw new APIServerException(0, "The reply holds no session");
            }
            return new Session(userId, accessToken);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }

    /**
     * True when the reply holds no error (an empty reply included).
     */
    static Boolean parseSuccess(InputStream stream) throws APIException {
        try {
            final JsonNode node = AbstractAPIRequest.getSharedObjectMapper().readTree(stream);
            AbstractAPIRequest.ensureNotErrorOrThrowException(node);
            // Any reply that passes the error check yields true, an empty one included. Failures
            // come only as exceptions, so the result is never false.
            return true;
        } catch (IOException e) {
            throw new APIException(e);
        }
    }

    /**
     * The "message" of the reply, or its text.
     */
    static String parseMessage(InputStream stream) throws APIException {
        try {
            final JsonNode node = AbstractAPIRequest.getSharedObjectMapper().readTree(stream);
            AbstractAPIRequest.ensureNotErrorOrThrowException(node);
            if (node == null || node.isMissingNode() || node.isNull()) {
                return null;
            }
            // Without a "message" member, the whole JSON text is returned, so {"ok":1} yields
            // {"ok":1}.
            return node.hasNonNull("message") ? node.get("message").asText() : node.toString();
        } catch (IOException e) {
            throw new APIException(e);
        }
    }

    /**
     * Serialises the object as a JSON body with the shared mapper. A write failure becomes an
     * unchecked IllegalStateException at the moment the body is asked for.
     */
    static RequestBody json(Object body) {
        try {
            final ObjectMapper mapper = AbstractAPIRequest.getSharedObjectMapper();
            return RequestBody.create(mapper.writeValueAsString(body), APIRequest.JSON_MEDIA_TYPE);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write the request body", e);
        }
    }

    static String requireNotEmpty(String name, String value) {
        // Null, empty and whitespace-only values all fail with NullPointerException naming the
        // argument. The value is returned untrimmed, so callers that want it trimmed trim it
        // themselves.
        if (value == null || value.trim().isEmpty()) {
            throw new NullPointerException(name + " cannot be empty!");
        }
        return value;
    }

    static <K, V> Map<K, V> put(Map<K, V> map, K key, V value) {
        // A null value leaves the key absent instead of mapping it to null.
        if (value != null) {
            map.put(key, value);
        }
        return map;
    }
}
