package com.tellalio.android.argus.api;

/**
 * Failure of an API call: transport, parsing or a server reply that carries an error.
 */
public class APIException extends Exception {

    private static final long serialVersionUID = 1L;

    public APIException() {
        super();
    }

    public APIException(String detailMessage) {
        super(detailMessage);
    }

    public APIException(Throwable throwable) {
        super(throwable);
    }

    public APIException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
