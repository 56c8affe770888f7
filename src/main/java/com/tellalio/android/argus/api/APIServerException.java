package com.tellalio.android.argus.api;

import java.net.URL;

/**
 * The server answered with an error status or an error body. Holds the status code, the server's
 * message and, for purchase related errors, the product the server asks for.
 */
public class APIServerException extends APIException {

    private static final long serialVersionUID = 1L;

    private final int statusCode;
    private final String detailMessage;
    private final URL url;
    private String productId;

    public APIServerException(int statusCode, String detailMessage) {
        this(statusCode, detailMessage, null);
    }

    public APIServerException(int statusCode, String detailMessage, URL url) {
        super("[" + statusCode + "] " + detailMessage + (url != null ? " (" + url + ")" : ""));
        this.statusCode = statusCode;
        this.detailMessage = detailMessage;
        this.url = url;
    }

    public APIServerException(int statusCode, String detailMessage, URL url, String productId) {
        this(statusCode, detailMessage, url);
        this.productId = productId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The message the server sent, e.g. an error code such as "INVALID_CODE"; may be null. */
    public String getDetailMessage() {
        return detailMessage;
    }

    public URL getUrl() {
        return url;
    }

    /** The product a purchase-needed error names; null otherwise. */
    public String getProductId() {
        return productId;
    }
}
