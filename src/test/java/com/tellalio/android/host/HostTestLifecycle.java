package com.tellalio.android.host;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.DefaultTestLifecycle;

/**
 * Fails a test when an exception reaches no one while it runs: one thrown on any thread and not caught there, or an
 * RxJava error that no subscriber takes. Robolectric only prints those. Before the next test resets the app, it lets
 * the RxJava work still running end (10 s at most).
 */
public class HostTestLifecycle extends DefaultTestLifecycle {
    private static final List<Throwable> UNHANDLED = new ArrayList<>();
    /** RxJava tasks running now, on any scheduler. */
    private static final AtomicInteger RUNNING = new AtomicInteger();

    @Override
    public void beforeTest(Method method) {
        synchronized (UNHANDLED) {
            UNHANDLED.clear();
        }
        RxJavaPlugins.setErrorHandler(HostTestLifecycle::unhandled);
        RxJavaPlugins.setScheduleHandler(task -> () -> {
            RUNNING.incrementAndGet();
            try {
                task.run();
            } finally {
                RUNNING.decrementAndGet();
            }
        });
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> unhandled(e));
        super.beforeTest(method);
    }

    @Override
    public void afterTest(Method method) {
        // Background work still running would meet the next test's reset (its databases closed): let it end first.
        long end = System.currentTimeMillis() + 30_000;
        while (RUNNING.get() > 0 && System.currentTimeMillis() < end) {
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

    private static void unhandled(Throwable e) {
        e.printStackTrace();
        synchronized (UNHANDLED) {
            UNHANDLED.add(e);
        }
    }
}
