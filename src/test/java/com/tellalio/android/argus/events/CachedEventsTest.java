package com.tellalio.android.argus.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.tellalio.android.argus.premium.StandInRecords;
import com.tellalio.android.host.HostRunner;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * An analytics event the server did not take is cached, the tracker schedules the background
 * worker (to run once a network is connected), and the worker sends the cache to the server as one batch.
 */
@RunWith(HostRunner.class)
public class CachedEventsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void serverBackUp() throws Exception {
        StandInRecords.set("mEventPostsToRefuse", 0);
    }

    /** Runs the scheduled work as WorkManager does once its network constraint is met (the host's job scheduler never runs jobs). */
    private ListenableWorker.Result runScheduled(WorkInfo work) throws Exception {
        String workerClass = BackgroundCachedEventsSendWorker.class.getName();
        assertTrue(work.getTags().contains(workerClass));
        WorkerParameters parameters = new WorkerParameters(work.getId(), Data.EMPTY, work.getTags(),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null, null, null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(context, workerClass, parameters);
        return worker.startWork().get();
    }

    @Test
    public void aRefusedEventIsCachedAndTheScheduledWorkerSendsIt() throws Exception {
        String name = "premium_page_viewed_" + UUID.randomUUID();
        StandInRecords.set("mEventPostsToRefuse", 1);

        new TellalioEventTracker().track(name);

        List<WorkInfo>[] scheduled = new List[1];
        assertTrue(StandInRecords.await(() -> {
            scheduled[0] = WorkManager.getInstance(context).getWorkInfosForUniqueWork("CACHED_EVENTS_SEND_WORK_NAME").get();
            return scheduled[0].size() == 1 && scheduled[0].get(0).getState() == WorkInfo.State.ENQUEUED;
        }, 5000));
        assertTrue(StandInRecords.json("mEvents"), !StandInRecords.json("mEvents").contains(name));

        assertEquals(ListenableWorker.Result.success(), runScheduled(scheduled[0].get(0)));

        assertTrue(StandInRecords.await(() -> StandInRecords.json("mEvents").contains(name), 5000));
        String events = StandInRecords.json("mEvents");
        // it came as the batch ({"events": "[...]"}), not as the single event the server refused
        assertTrue(events, events.contains("\"events\":\"[{"));
    }
}
