/*
 * Declares checks that each take a throwable and report whether it belongs to one kind of failure,
 * such as connection, timeout, TLS handshake, Facebook login or raw-data upload errors, so callers
 * can branch on the kind of failure without testing concrete classes.
 */
package com.tellalio.android.argus.exceptions

public interface DetermineExceptionService {
    public fun isConnectionException(throwable: Throwable): Boolean
    public fun isConnectionShutdownException(throwable: Throwable): Boolean
    public fun isFacebookConnectionFailureException(throwable: Throwable): Boolean
    public fun isFacebookAuthorizationException(throwable: Throwable): Boolean
    public fun isNoInternetException(throwable: Throwable): Boolean
    public fun isExhaustionOfAllRoutesException(exception: Throwable): Boolean
    public fun isSocketTimeOutException(throwable: Throwable): Boolean
    public fun isSSLHandshakeException(throwable: Throwable): Boolean
    public fun isSendRawDataException(throwable: Throwable): Boolean
    public fun isSendRawDataRetryException(throwable: Throwable): Boolean
}
