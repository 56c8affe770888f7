package com.tellalio.android.argus.check_ins.sync;

import android.os.Binder;
import android.os.IBinder;

/**
 * Binder returned by {@link CheckInsSyncService#onBind}; it gives the service object to clients in
 * the same process.
 */
public class CheckInsSyncServiceBinder extends Binder {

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
}
