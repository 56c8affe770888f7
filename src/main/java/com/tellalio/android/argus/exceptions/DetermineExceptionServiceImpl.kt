/*
 * Classifies throwables by kind of failure, either by testing the thrown type or comparing its
 * message text. The no-internet, connection and connection-shutdown checks instead walk the cause
 * chain through compareException, so a matching error wrapped inside another still counts. Message
 * checks need an exact match except the Facebook authorization and network checks, which look for
 * contained text; a null message never matches.
 */
package com.tellalio.android.argus.exceptions

import com.facebook.FacebookAuthorizationException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import okhttp3.internal.http2.ConnectionShutdownException

public class DetermineExceptionServiceImpl : DetermineExceptionService {
    /**
     * The match is exact, so extra text or a different case makes this false.
     */
    override fun isSendRawDataException(throwable: Throwable): Boolean {
        return throwable.message == "Failed to upload"
    }

    override fun isSendRawDataRetryException(throwable: Throwable): Boolean {
        return throwable.message == "retrySendRawData failed"
    }

    override fun isSSLHandshakeException(throwable: Throwable): Boolean {
        // Only the throwable itself is tested here; a handshake failure wrapped as a cause does
        // not match.
        return throwable is SSLHandshakeException
    }

    override fun isSocketTimeOutException(throwable: Throwable): Boolean {
        return throwable is SocketTimeoutException
    }

    override fun isNoInternetException(throwable: Throwable): Boolean {
        return compareException(throwable) { exception -> isNetworkError(exception) }
    }

    override fun isConnectionException(throwable: Throwable): Boolean {
        return compareException(throwable) { exception ->
            exception is ConnectException
        }
    }

    override fun isConnectionShutdownException(throwable: Throwable): Boolean {
        return compareException(throwable) { exception ->
            exception is ConnectionShutdownException
        }
    }

    override fun isFacebookConnectionFailureException(throwable: Throwable): Boolean {
        return throwable is FacebookAuthorizationException
                && throwable.message == "CONNECTION_FAILURE: CONNECTION_FAILURE"
    }

    override fun isFacebookAuthorizationException(throwable: Throwable): Boolean {
        // The == true turns a null message into false.
        return throwable is FacebookAuthorizationException
                && throwable.message?.contains("[code] 190") == true
    }

    override fun isExhaustionOfAllRoutesException(exception: Throwable): Boolean {
        return exception.message == "exhausted all routes"
    }

    /**
     * Tests the throwable, then its cause, then that cause's cause, stopping at the first match or
     * when the chain ends; a null throwable yields false. For example, an IOException whose cause
     * is a ConnectException passes isConnectionException.
     */
    private fun compareException(
        throwable: Throwable?,
        onCompare: (exception: Throwable) -> Boolean
    ): Boolean {
        var exceptionOrCause: Throwable? = throwable
        while (exceptionOrCause != null) {
            if (onCompare.invoke(exceptionOrCause)) return true
            exceptionOrCause = exceptionOrCause.cause
        }

        return false
    }

    private fun isNetworkError(throwable: Throwable): Boolean {
        // Unknown hosts and aborted connections count as network errors.
        return when {
            throwable is UnknownHostException -> true
            throwable.message?.contains("Software caused connection abort") == true -> true
            throwable.message?.contains("Read error: ssl=0x7c13fdd9c8: I/O error during system call, Software caused connection abort") == true -> true
            else -> false
        }
    }
}
