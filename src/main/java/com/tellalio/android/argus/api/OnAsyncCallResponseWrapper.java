package com.tellalio.android.argus.api;

import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;

import java.lang.ref.WeakReference;

/*package*/class OnAsyncCallResponseWrapper<T> implements API.OnAPIAsyncResponse<T>
{
    /**
     * Log tag derived from the class name, so it follows renames.
     */
    private static final String LOG_TAG = OnAsyncCallResponseWrapper.class.getSimpleName();

    /**
     * Only a weak reference is kept, so a pending request does not keep the callback object
     * reachable; once it is collected, its responses are dropped.
     */
    private final WeakReference<API.OnAPIAsyncResponseWeak<T>> weakCallback;
    /**
     * Per-instance fallback used after the callback has been collected; it only logs, so a late
     * response never reaches a cleared target.
     */
    private final API.OnAPIAsyncResponse<T> DO_NOTHING_CALLBACK = new API.OnAPIAsyncResponse<T>()
    {
        @Override
        public void onAPIRequestSuccess(APIRequest<T> request, T result)
        {
            Log.i(LOG_TAG, "Detected API request success, but callback has been dereferenced already and response is lost.");
        }

        @Override
        public void onAPIRequestFailure(APIRequest<T> request, APIException e)
        {
            Log.i(LOG_TAG, "Detected API request failure, but callback has been dereferenced already and response is lost.");
        }
    };

    private OnAsyncCallResponseWrapper(API.OnAPIAsyncResponseWeak<T> callback)
    {
        Asserts.assertNotNull(callback);

        // The wrapper never holds a strong reference to the callback; the caller must keep it
        // reachable for as long as it wants responses.
        weakCallback = new WeakReference<API.OnAPIAsyncResponseWeak<T>>(callback);
    }

    /**
     * Function will wrap callback response with weak ref, providing
     * possibility for automatic object centred cancelling.
     * <p>
     * This call is transparent, and will return OnAPIAsyncResponse instance if
     * provided callback is not instance of OnAPIAsyncResponseWeak
     *
     * @param <T>      request result type
     * @param callback callback to be wrapped by weak ref
     *
     * @return instance of OnAPIAsyncResponse fulfilling weak ref contract
     */
    public static <T> API.OnAPIAsyncResponse<T> wrapIfNeeded(API.OnAPIAsyncResponse<T> callback)
    {
        Asserts.assertNotNull("callback", callback);
        // Only callbacks that opt in through OnAPIAsyncResponseWeak are wrapped; any other
        // callback is returned unchanged and stays strongly held.
        if (callback instanceof API.OnAPIAsyncResponseWeak<?>)
        {
            final API.OnAPIAsyncResponseWeak<T> weakRef = (API.OnAPIAsyncResponseWeak<T>)callback;
            return new OnAsyncCallResponseWrapper<T>(weakRef);
        }
        else
        {
            // just ignore, weak ref not needed
            return callback;
        }
    }

    /**
     * Will be called if API request fails.
     *
     * @param call      responding call
     * @param exception exception describing the failure
     */
    @Override
    public void onAPIRequestFailure(APIRequest<T> call, APIException exception)
    {
        tryUnwrap().onAPIRequestFailure(call, exception);
    }

    /**
     * Will be called if request succeeds
     *
     * @param call   responding call
     * @param result service request result
     */
    @Override
    public void onAPIRequestSuccess(APIRequest<T> call, T result)
    {
        tryUnwrap().onAPIRequestSuccess(call, result);
    }

    private API.OnAPIAsyncResponse<T> tryUnwrap()
    {
        // The referent is read once into a local, so it cannot be cleared between the null check
        // and the call.
        final API.OnAPIAsyncResponse<T> unwrapped = weakCallback.get();
        return (unwrapped != null) ? unwrapped : DO_NOTHING_CALLBACK;
    }
}
