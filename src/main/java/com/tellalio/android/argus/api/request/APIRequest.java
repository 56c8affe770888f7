package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;

import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * One call of the API: where it goes ({@link #getEncodedPath()} relative to the server), how
 * ({@link #getHttpMethod()}, parameters or body) and how its reply is read.
 */
public interface APIRequest<T> {

    MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    String getHttpMethod();

    /** Path relative to the server address, already URL encoded. */
    String getEncodedPath();

    /** Form parameters (POST/PUT/DELETE without body) or query parameters (otherwise); may be null. */
    Map<String, String> getHttpParameters();

    /** The request body, or null to send the parameters instead. */
    RequestBody getRequestBody();

    T parseResponse(InputStream stream) throws APIException;
}
