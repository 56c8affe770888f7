package com.tellalio.android.argus.check_ins;

import android.os.Handler;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ICheckIn;

/**
 * Interface for loading check-in fragments.
 */
public interface CheckInsFragmentsLoader {

    <T> T loadFragmentPropertyFromCache(ICheckIn checkIn,
                                        Class<T> object, String field);

    /**
     * Loads a check-in fragment.
     * @param checkIn The check-in object.
     * @param object  Class describing result.
     * @param field   Fragment field.
     * @return Fragment or null.
     */
    <T> T loadFragmentProperty(ICheckIn checkIn, Class<T> object, String field)
            throws APIException;

    /**
     * Asynchronously loads fragment.
     * @param checkIn Check-in.
     * @param object  Fragment type.
     * @param field   Fragment field.
     * @param handler Asynchronous response handler.
     */
    <T> void loadFragmentPropertyAsynchronous(ICheckIn checkIn,
                                              Class<T> object, String field, API.OnAPIAsyncResponse<T> handler);

    /**
     * Same as the overload above, but a result the implementation produces itself is delivered
     * through runHandler; the API loader does this only for a check-in without an id.
     */
    public <T> void loadFragmentPropertyAsynchronous(ICheckIn checkIn,
                                                     Class<T> object, String field, final API.OnAPIAsyncResponse<T> handler,
                                                     Handler runHandler);

}
