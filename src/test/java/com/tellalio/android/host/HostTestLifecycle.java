package com.tellalio.android.host;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.DefaultTestLifecycle;

/**
 * Fails a test when an exception reaches no one while it runs: one thrown on any thread and not caught there, or an
 * RxJava error that no subscriber takes. Robolectric only prints those. Before the next test resets the app, it lets
 * the background RxJava work end, that still running and that handed on to start now (30 s at most).
 */
public class HostTestLifecycle extends DefaultTestLifecycle {
    private static final List<Throwable> UNHANDLED = new ArrayList<>();
    /** RxJava tasks running now, on any scheduler. */
    private static final AtomicInteger RUNNING = new AtomicInteger();
    /** Background RxJava tasks handed to a scheduler and not started yet, with when each was handed on. */
    private static final Map<Runnable, Long> HANDED_ON = new ConcurrentHashMap<>();

    /** Made before the app starts (Robolectric's beforeTest comes after), so the work the start hands on counts too. */
    public HostTestLifecycle() {
        HANDED_ON.clear();
        RxJavaPlugins.setScheduleHandler(task -> {
            Runnable counted = new Runnable() {
                @Override
                public void run() {
                    HANDED_ON.remove(this);
                    RUNNING.incrementAndGet();
                    try {
                        task.run();
                    } finally {
                        RUNNING.decrementAndGet();
                    }
                }
            };
            // The main thread's tasks wait for the test's own idling; a background one counts from now on.
            if (!toMainThread()) HANDED_ON.put(counted, System.currentTimeMillis());
            return counted;
        });
    }

    @Override
    public void beforeTest(Method method) {
        synchronized (UNHANDLED) {
            UNHANDLED.clear();
        }
        RxJavaPlugins.setErrorHandler(HostTestLifecycle::unhandled);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> unhandled(e));
        super.beforeTest(method);
    }

    @Override
    public void afterTest(Method method) {
        // Background work still running would meet the next test's reset (its databases closed): let it end first.
        long end = System.currentTimeMillis() + 30_000;
        while ((RUNNING.get() > 0 || aboutToStart()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        super.afterTest(method);
        synchronized (UNHANDLED) {
            if (UNHANDLED.isEmpty()) return;
            AssertionError error = new AssertionError("unhandled exception: " + UNHANDLED.get(0), UNHANDLED.get(0));
            for (Throwable other : UNHANDLED.subList(1, UNHANDLED.size())) error.addSuppressed(other);
            UNHANDLED.clear();
            throw error;
        }
    }

    private static boolean toMainThread() {
        return StackWalker.getInstance().walk(frames -> frames.limit(8)
                .anyMatch(frame -> frame.getClassName().startsWith("io.reactivex.android.")));
    }

    /** A background task handed on less than a second ago and not started: one due now, not a delayed one. */
    private static boolean aboutToStart() {
        long secondAgo = System.currentTimeMillis() - 1000;
        HANDED_ON.values().removeIf(handedOn -> handedOn < secondAgo);
        return !HANDED_ON.isEmpty();
    }

    private static void unhandled(Throwable e) {
        e.printStackTrace();
        synchronized (UNHANDLED) {
            UNHANDLED.add(e);
        }
    }
}
