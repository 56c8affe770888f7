package com.tellalio.android.argus.calories;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Test support: Robolectric's job scheduler keeps the work that a JobIntentService enqueues but never runs
 * it; this shadow hands each work item to a new instance of the named service on a worker thread, as the
 * system's job scheduler would (e.g. CheckinSyncServiceAPI storing a check-in in the sync service). Use with
 * {@code @Config(shadows = RunEnqueuedWork.class)} and a bindable sync service ({@link SignedIn}).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class RunEnqueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        try {
            Class<? extends Service> serviceClass = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(serviceClass).create().get();
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            Intent intent = work.getIntent();
            new Thread(() -> {
                try {
                    onHandleWork.invoke(service, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }).start();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return JobScheduler.RESULT_SUCCESS;
    }
}
