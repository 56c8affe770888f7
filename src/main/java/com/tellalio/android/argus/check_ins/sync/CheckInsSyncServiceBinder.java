package com.tellalio.android.argus.check_ins.sync;

import android.os.Binder;
import android.os.IBinder;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.JsonNodeParcelableObjectWrapper;

import java.util.List;

/**
 * Binder returned by {@link CheckInsSyncService#onBind}; it gives the service object to clients in
 * the same process, and is itself the service's {@link ICheckInsSyncService} (calls go to the
 * service).
 */
public class CheckInsSyncServiceBinder extends Binder implements ICheckInsSyncService {

    private final CheckInsSyncService mService;

    public CheckInsSyncServiceBinder(CheckInsSyncService service) {
        mService = service;
    }

    public CheckInsSyncService getService() {
        return mService;
    }

    /**
     * @return the service behind the binder, or null if it is not a binder of the service.
     */
    public static ICheckInsSyncService asInterface(IBinder binder) {
        if (binder instanceof CheckInsSyncServiceBinder) {
            return ((CheckInsSyncServiceBinder) binder).getService();
        }
        return null;
    }

    @Override
    public UserProfile getUserProfile() {
        return mService.getUserProfile();
    }

    @Override
    public Session getSession() {
        return mService.getSession();
    }

    @Override
    public void sendStepsPing(int steps, long dayNumber, long timestamp, double timeZoneOffset) {
        mService.sendStepsPing(steps, dayNumber, timestamp, timeZoneOffset);
    }

    @Override
    public List<CheckIn> queryCheckInsByStringProperty(String property, String value) {
        return mService.queryCheckInsByStringProperty(property, value);
    }

    @Override
    public JsonNodeParcelableObjectWrapper loadFragmentPropertyFromCache(CheckIn checkIn, String field) {
        return mService.loadFragmentPropertyFromCache(checkIn, field);
    }

    @Override
    public JsonNodeParcelableObjectWrapper loadFragmentProperty(CheckIn checkIn, String field) {
        return mService.loadFragmentProperty(checkIn, field);
    }
}
