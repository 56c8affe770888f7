/*
 * Loads one field of a check-in's data through the shared API instance, either blocking or with a
 * callback. Each method builds a CheckInFragmentRequest from the check-in's id, the result class
 * and the field name. A check-in without an id never reaches the API and yields null instead.
 */
package com.tellalio.android.argus.check_ins;

import android.os.Handler;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.request.CheckInFragmentRequest;

/**
 * This class loads fragments directly (synchronously)
 * and asynchronously from API server.
 */
public class APICheckInsFragmentLoader implements
        CheckInsFragmentsLoader
{

    /**
     * Fragment property.
     * @param checkIn Check-in.
     * @param object  Fragment type.
     * @param field   Fragment field.
     * @return Fragment.
     */
    @Override
    public <T> T loadFragmentProperty(ICheckIn checkIn,
                                      Class<T> object, String field) throws APIException {
        T response=null;
        String id = checkIn.getId();
        // A null id returns null without making a request. An APIException from the call
        // propagates to the caller.
        if (id != null) {
            CheckInFragmentRequest<T> request =
                    new CheckInFragmentRequest<T>(id, object, field);
            response = API.getInstance().callRequest(request);
        }
        return response;
    }

    /**
     * Fragment property asynchronously.
     * @param checkIn Check-in.
     * @param object  Fragment type.
     * @param field   Fragment field.
     * @param handler  Async response handler.
     */
    @Override
    public <T> void loadFragmentPropertyAsynchronous(ICheckIn checkIn,
                  Class<T> object, String field, API.OnAPIAsyncResponse<T> handler) {
        CheckInFragmentRequest<T> request =null;
        String id = checkIn.getId();
        if (id != null) {
            request = new CheckInFragmentRequest<T>(id, object, field);
            API.getInstance().asyncCallRequest(request, handler);
        } else if (handler != null) {
            // With no id, the handler gets a success with null values at once, on the calling
            // thread.
            handler.onAPIRequestSuccess(null, null);
        }
    }

    @Override
    public <T> void loadFragmentPropertyAsynchronous(ICheckIn checkIn,
               Class<T> object, String field, final API.OnAPIAsyncResponse<T> handler,
               Handler runHandler) {
        CheckInFragmentRequest<T> request =null;
        String id = checkIn.getId();
        if (id != null) {
            request = new CheckInFragmentRequest<T>(id, object, field);
            // runHandler is used only when there is no id. A real request is delivered the same
            // way as in the overload above.
            API.getInstance().asyncCallRequest(request, handler);
        } else if ( handler != null) {
            // Posting makes the null result arrive later on runHandler's thread instead of inside
            // this call. runHandler must be non-null on this path.
            runHandler.post(new Runnable() {
                @Override
                public void run() {
                   handler.onAPIRequestSuccess(null, null);
                }

            });
        }

    }

    @Override
    public <T> T loadFragmentPropertyFromCache(ICheckIn checkIn, Class<T> object, String field) {
        return null;
    }
}
