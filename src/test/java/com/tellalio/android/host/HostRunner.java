package com.tellalio.android.host;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

/**
 * Robolectric as the app's host: before the app starts, the server stand-in from stubs/ is started on
 * 127.0.0.1 and the app's server setting ({@code argus.api.server}) points at it. An exception that reaches no one
 * fails the test ({@link HostTestLifecycle}).
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServer();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return HostTestLifecycle.class;
    }

    static void startServer() {
        try {
            Class.forName("standin.server.StandInServer").getMethod("start").invoke(null);
        } catch (ClassNotFoundException e) {
            // Not in this build yet: the app runs against its placeholder address.
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }
}
