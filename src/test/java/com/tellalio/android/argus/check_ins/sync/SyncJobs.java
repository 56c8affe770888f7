package com.tellalio.android.argus.check_ins.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Test support, the system's part of the check-ins services: {@link #install()} creates the bound
 * {@link CheckInsSyncService} and hands its binder to whoever binds it; as a shadow of the job
 * scheduler ({@code @Config(shadows = SyncJobs.class)}) it runs the work that the app enqueues for
 * {@link CheckinSyncServiceAPI} one item after another on a worker thread, as the job service would
 * (Robolectric's scheduler only records jobs). Tests run the main looper while they await results.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class SyncJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static ServiceController<CheckInsSyncService> sService;
    private static CheckinSyncServiceAPI sJobService;
    private static ExecutorService sWorker;

    /** Creates the sync service for this test and lets the app bind it; returns it. */
    public static CheckInsSyncService install() {
        Application app = RuntimeEnvironment.getApplication();
        sService = Robolectric.buildService(CheckInsSyncService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CheckInsSyncService.class),
                sService.get().onBind(new Intent(app, CheckInsSyncService.class)));
        sJobService = null;
        sWorker = Executors.newSingleThreadExecutor();
        return sService.get();
    }

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        if (sWorker != null && CheckinSyncServiceAPI.class.getName().equals(job.getService().getClassName())) {
            if (sJobService == null) {
                sJobService = Robolectric.buildService(CheckinSyncServiceAPI.class).create().get();
            }
            final CheckinSyncServiceAPI jobService = sJobService;
            final Intent intent = work.getIntent();
            sWorker.execute(() -> jobService.onHandleWork(intent));
        }
        return super.enqueue(job, work);
    }
}
