package com.tellalio.android.host;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.DefaultTestLifecycle;

/**
 * Fails a test when an exception reaches no one while it runs: one thrown on any thread and not caught there, or an
 * RxJava error that no subscriber takes. Robolectric only prints those.
 */
public class HostTestLifecycle extends DefaultTestLifecycle {
    private static final List<Throwable> UNHANDLED = new ArrayList<>();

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
