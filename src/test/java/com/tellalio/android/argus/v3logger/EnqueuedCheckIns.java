package com.tellalio.android.argus.v3logger;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Test support: Robolectric's job scheduler drops the work items that JobIntentService enqueues; this
 * shadow keeps them, so a test sees the check-ins the app hands to {@link CheckinSyncServiceAPI}.
 * Use with {@code @Config(shadows = EnqueuedCheckIns.class)}.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class EnqueuedCheckIns extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Intent> WORK = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (WORK) {
            WORK.add(work.getIntent());
        }
        return super.enqueue(job, work);
    }

    public static void clear() {
        synchronized (WORK) {
            WORK.clear();
        }
    }

    /** The single check-ins inserted or updated through CheckinSyncServiceAPI so far. */
    public static List<ICheckIn> checkIns() {
        List<ICheckIn> result = new ArrayList<>();
        synchronized (WORK) {
            for (Intent intent : WORK) {
                intent.setExtrasClassLoader(ICheckIn.class.getClassLoader());
                ICheckIn checkIn = intent.getParcelableExtra(CheckinSyncServiceAPI.INTENT_EXTRA_CHECK_IN_KEY);
                if (checkIn != null) result.add(checkIn);
            }
        }
        return result;
    }

    /** The check-ins of one type among {@link #checkIns()}. */
    public static List<ICheckIn> ofType(String type) {
        List<ICheckIn> result = new ArrayList<>();
        for (ICheckIn checkIn : checkIns()) {
            if (type.equals(checkIn.getType())) result.add(checkIn);
        }
        return result;
    }
}
