package com.tellalio.android.argus.check_ins.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Test support, the system's part of the check-ins services: {@link #install()} creates the bound
 * {@link CheckInsSyncService} and hands its binder to whoever binds it. The work the app enqueues for
 * {@link CheckinSyncServiceAPI} runs through the host's job scheduler ({@code @Config(shadows =
 * HostJobScheduler.class)}). Tests run the main looper while they await results.
 */
public final class SyncJobs {
    private SyncJobs() {}

    /** Creates the sync service for this test and lets the app bind it; returns it. */
    public static CheckInsSyncService install() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<CheckInsSyncService> service = Robolectric.buildService(CheckInsSyncService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CheckInsSyncService.class),
                service.get().onBind(new Intent(app, CheckInsSyncService.class)));
        return service.get();
    }
}
