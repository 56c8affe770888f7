package com.tellalio.android.argus.check_ins.sync;

import android.os.IBinder;
import android.os.RemoteException;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.JsonNodeParcelableObjectWrapper;

import java.util.List;

/**
 * The interface of the check-ins sync service that services and widgets use through its binder.
 * The service runs in the application's process, so {@link Stub#asInterface(IBinder)} hands out the
 * service itself.
 */
public interface ICheckInsSyncService {

    /**
     * @return the profile of the current user (an empty profile when none is stored).
     */
    UserProfile getUserProfile() throws RemoteException;

    /**
     * @return the session of the logged-in user, or null.
     */
    Session getSession() throws RemoteException;

    /**
     * Tells the server the step count of a day (asynchronously).
     */
    void sendStepsPing(int steps, long dayNumber, long timestamp, double timeZoneOffset) throws RemoteException;

    /**
     * @return copies of the stored check-ins whose column property equals value.
     */
    List<CheckIn> queryCheckInsByStringProperty(String property, String value) throws RemoteException;

    /**
     * @return the cached fragment property of the check-in as JSON, or null when it is not cached.
     */
    JsonNodeParcelableObjectWrapper loadFragmentPropertyFromCache(CheckIn checkIn, String field) throws RemoteException;

    /**
     * Loads the fragment property of the check-in (from the cache, else the server; blocking).
     *
     * @return the property as JSON, or null when it could not be loaded.
     */
    JsonNodeParcelableObjectWrapper loadFragmentProperty(CheckIn checkIn, String field) throws RemoteException;

    /**
     * Gives the interface behind a binder of the check-ins sync service.
     */
    abstract class Stub {
        private Stub() {
        }

        public static ICheckInsSyncService asInterface(IBinder binder) {
            return CheckInsSyncServiceBinder.asInterface(binder);
        }
    }
}
