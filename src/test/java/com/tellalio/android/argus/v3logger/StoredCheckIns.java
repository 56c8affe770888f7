package com.tellalio.android.argus.v3logger;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.CheckInsCursorKt;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test support: the check-in sync service made bindable as the system would bind it, and the check-ins it
 * stores. With the host job scheduler the work the app enqueues for
 * CheckinSyncServiceAPI runs and lands in this service.
 */
public final class StoredCheckIns {
    private static CheckInsSyncService service;

    private StoredCheckIns() {}

    /** Creates the declared sync service and hands out its binder to bindService (the system's part). */
    public static CheckInsSyncService bindable() {
        service = SyncJobs.install();
        return service;
    }

    /** The stored check-ins of one type; null while there are none (for {@link SignedIn#await}). */
    public static List<ICheckIn> ofType(String type) {
        AtomicReference<List<ICheckIn>> result = new AtomicReference<>();
        service.queryCheckInsByTypeAsynchronously(type, cursor -> result.set(new ArrayList<>(CheckInsCursorKt.readCheckIns(cursor))));
        List<ICheckIn> found = SignedIn.await(result::get);
        return found.isEmpty() ? null : found;
    }
}
