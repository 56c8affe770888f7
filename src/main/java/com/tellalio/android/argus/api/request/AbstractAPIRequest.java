package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIServerException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Base of the request classes: keeps the HTTP method and the session, and holds the helpers the
 * requests share (shared mapper, encoded paths, error replies).
 * <p>
 * An error reply is a JSON object with an "error" member: either a string (the message) or an
 * object with "code", "message" and, for purchase errors, "productId".
 */
public abstract class AbstractAPIRequest<T> implements APIRequest<T> {

    /**
     * Builds a request step by step (session, parameters) and creates it with {@link #build()}.
     */
    public interface Builder<T> {
        APIRequest<T> build();
    }

    private final String mHttpMethod;
    private final Session mSession;

    public AbstractAPIRequest(String httpMethod) {
        this(httpMethod, null);
    }

    public AbstractAPIRequest(String httpMethod, Session session) {
        mHttpMethod = httpMethod;
        mSession = session;
    }

    @Override
    public String getHttpMethod() {
        return mHttpMethod;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        return null;
    }

    @Override
    public RequestBody getRequestBody() {
        return null;
    }

    public static ObjectMapper getSharedObjectMapper() {
        return ObjectMapperProvider.getSharedJsonInstance();
    }

    /**
     * Formats the path with each argument URL encoded (UTF-8, spaces as %20); a null argument
     * becomes an empty string.
     */
    public static String formatURLEncoded(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        final Object[] encoded = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            encoded[i] = encode(args[i] == null ? "" : String.valueOf(args[i]));
        }
        return String.format(format, encoded);
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static void ensureNotErrorOrThrowException(JsonNode node) throws APIServerException {
        ensureNotErrorOrThrowException(node, false, null);
    }

    /**
     * @param emptyIsError when true a missing or null reply counts as an error too
     */
    public static void ensureNotErrorOrThrowException(JsonNode node, boolean emptyIsError) throws APIServerException {
        ensureNotErrorOrThrowException(node, emptyIsError, null);
    }

    public static void ensureNotErrorOrThrowException(JsonNode node, URL url) throws APIServerException {
        ensureNotErrorOrThrowException(node, false, url);
    }

    public static void ensureNotErrorOrThrowException(JsonNode node, boolean emptyIsError, URL url) throws APIServerException {
        if (node == null || node.isNull() || node.isMissingNode()) {
            if (emptyIsError) {
                throw new APIServerException(0, "Empty response", url);
            }
            return;
        }
        if (!node.isObject() || !node.has("error") || node.get("error").isNull()) {
            return;
        }
        final JsonNode error = node.get("error");
        int code = 0;
        String message;
        String productId = null;
        if (error.isObject()) {
            code = error.path("code").asInt(0);
            message = error.hasNonNull("message") ? error.get("message").asText() : null;
            if (error.hasNonNull("productId")) {
                productId = error.get("productId").asText();
            }
        } else {
            message = error.asText();
        }
        if (node.hasNonNull("code") && code == 0) {
            code = node.get("code").asInt(0);
        }
        if (productId == null && node.hasNonNull("productId")) {
            productId = node.get("productId").asText();
        }
        throw new APIServerException(code, message, url, productId);
    }
}
