package com.tellalio.android.argus.fitnessbuddy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseListAdapter;
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem;
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem;
import com.tellalio.android.host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** What the tests of the exercise screens do between frames: wait for background work, find rows. */
public final class Screens {
    private Screens() {}

    /**
     * The app's analytics client (CleverTap, made by CleverTapEventsLogger on many screens) gets a
     * test account kept offline, so nothing is sent anywhere.
     */
    public static void offlineAnalytics() {
        com.clevertap.android.sdk.CleverTapAPI.changeCredentials("TEST-000-000-000Z", "000-000");
        com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(org.robolectric.RuntimeEnvironment.getApplication()).setOffline(true);
    }

    /** Marks the user's premium on the server stand-in; the app learns it as PremiumStatusHandler does. */
    public static void learnPremium(com.tellalio.android.argus.api.model.Session session, boolean active) throws Exception {
        com.tellalio.android.host.PaidUsers.setPremiumActive(session.getUserId(), active);
        java.util.concurrent.atomic.AtomicReference<Object> status = new java.util.concurrent.atomic.AtomicReference<>();
        new Thread(() -> status.set(new com.tellalio.android.argus.authentication.PremiumStatusHandler()
                .checkAndSetUserStatus(session).blockingGet())).start();
        await(status::get);
    }

    /** Signs a new user up through the app's request; the app then knows the user is not premium. */
    public static com.tellalio.android.argus.api.model.Session freeUser() throws Exception {
        com.tellalio.android.argus.api.model.Session session = com.tellalio.android.argus.api.API.getInstance().callRequest(
                new com.tellalio.android.argus.api.request.SignRequest("user-" + java.util.UUID.randomUUID() + "@example.test",
                        "secret1", com.tellalio.android.argus.api.request.SignRequest.Mode.UP));
        com.tellalio.android.argus.authentication.SessionController.setDefaultSession(session);
        learnPremium(session, false);
        return session;
    }

    /** Lays a list out on a 480 x 800 screen, so its rows exist as views. */
    public static RecyclerView layOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Runs the enqueued work of one worker class with its input, as WorkManager does once its
     * network constraint is met (the host's job scheduler never runs jobs), then drops it from the
     * queue. Returns how many were run.
     */
    public static int runEnqueuedWork(Class<? extends androidx.work.ListenableWorker> workerClass) throws Exception {
        // Off the main thread, as WorkManager's own executor (its database refuses the main thread).
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> runWork(workerClass)).get();
    }

    private static int runWork(Class<? extends androidx.work.ListenableWorker> workerClass) throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        int runs = 0;
        for (androidx.work.WorkInfo work : androidx.work.WorkManager.getInstance(context).getWorkInfosByTag(workerClass.getName()).get()) {
            if (work.getState() != androidx.work.WorkInfo.State.ENQUEUED) continue;
            androidx.work.impl.model.WorkSpec spec = androidx.work.impl.WorkManagerImpl.getInstance(context)
                    .getWorkDatabase().workSpecDao().getWorkSpec(work.getId().toString());
            androidx.work.WorkerParameters parameters = new androidx.work.WorkerParameters(work.getId(), spec.input, work.getTags(),
                    new androidx.work.WorkerParameters.RuntimeExtras(), 0, java.util.concurrent.Executors.newSingleThreadExecutor(),
                    null, null, null, null);
            androidx.work.ListenableWorker worker = androidx.work.WorkerFactory.getDefaultWorkerFactory()
                    .createWorkerWithDefaultFallback(context, workerClass.getName(), parameters);
            worker.startWork().get();
            androidx.work.WorkManager.getInstance(context).cancelWorkById(work.getId()).getResult().get();
            runs++;
        }
        return runs;
    }

    /** What the server stand-in answers to a blocking call, read off the main thread as the app reads it. */
    public static <T> T fromServer(java.util.concurrent.Callable<T> call) {
        java.util.concurrent.atomic.AtomicReference<T> result = new java.util.concurrent.atomic.AtomicReference<>();
        Thread reader = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        reader.start();
        try {
            reader.join(10_000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return result.get();
    }

    /** Runs the main looper (and lets background work finish) until the value is there. */
    public static <T> T await(Supplier<T> value) {
        return Host.await(value::get);
    }

    /** Keeps the app running (main looper and background work) for a while, as a user pausing. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The exercise titles the library list holds, with the titles inside groups, in list order. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (BaseExerciseListItem item : ((ExerciseListAdapter) list.getAdapter()).getCurrentList()) {
            if (item instanceof ExerciseListItem) titles.add(((ExerciseListItem) item).getTitle());
            for (ExerciseListItem sub : item.getSubItems()) titles.add(sub.getTitle());
        }
        return titles;
    }

    /** Waits until the library list shows exercises, then their titles. */
    public static List<String> awaitTitles(RecyclerView list) {
        return await(() -> {
            List<String> titles = titles(list);
            return titles.isEmpty() ? null : titles;
        });
    }

    /** Scrolls the list to the row whose R.id.text starts with {@code text} and returns that row. */
    public static View row(RecyclerView list, String text) {
        return row(list, R.id.text, text);
    }

    /** Scrolls the list to the row whose view {@code textId} starts with {@code text} and returns that row. */
    public static View row(RecyclerView list, int textId, String text) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                TextView label = child.findViewById(textId);
                if (label != null && label.getText().toString().startsWith(text)) return child;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Scrolls the list until a row holds a view with {@code id} and returns that view. */
    public static View viewInList(RecyclerView list, int id) {
        return await(() -> {
            RecyclerView.Adapter<?> adapter = list.getAdapter();
            if (adapter == null) return null;
            for (int position = 0; position < adapter.getItemCount(); position++) {
                list.scrollToPosition(position);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View found = list.getChildAt(i).findViewById(id);
                    if (found != null && found.getVisibility() == View.VISIBLE) return found;
                }
            }
            return null;
        });
    }
}
