package com.tellalio.android.host;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The host's job scheduler (every test has it, robolectric.properties): Robolectric's keeps the work a
 * JobIntentService enqueues but never runs it; this one hands each work item to a new instance of the named
 * service on a worker thread, as the system would (e.g. CheckinSyncServiceAPI storing a check-in through the sync
 * service), and remembers the work so a test can see what the app enqueued.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class HostJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Intent> WORK = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The app may enqueue from any thread (e.g. the motion monitor's); Robolectric builds services only on the main one.
            new Handler(Looper.getMainLooper()).post(() -> enqueue(job, work));
            return JobScheduler.RESULT_SUCCESS;
        }
        synchronized (WORK) {
            WORK.add(work.getIntent());
        }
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
                    e.printStackTrace();
                }
            }, "host job").start();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return JobScheduler.RESULT_SUCCESS;
    }

    /** The work items enqueued since the last {@link #clear()}. */
    public static List<Intent> work() {
        synchronized (WORK) {
            return new ArrayList<>(WORK);
        }
    }

    public static void clear() {
        synchronized (WORK) {
            WORK.clear();
        }
    }
}
