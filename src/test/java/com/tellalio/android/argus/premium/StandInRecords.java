package com.tellalio.android.argus.premium;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.RobolectricTestRunner;

/**
 * Tests only: reads what the server stand-in keeps (HostRunner started it in the runner's class loader,
 * outside the Robolectric sandbox), as a JSON text so no class crosses the class loaders.
 */
public final class StandInRecords {
    private StandInRecords() {}

    private static Object state() throws Exception {
        return Class.forName("standin.server.StandInServer", true, RobolectricTestRunner.class.getClassLoader())
                .getMethod("state").invoke(null);
    }

    /** The named field of the server state (e.g. "mReceipts"), written as JSON. */
    public static String json(String fieldName) throws Exception {
        Object state = state();
        Field field = state.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        synchronized (state) {
            Object value = field.get(state);
            Class<?> mapperClass = Class.forName("com.fasterxml.jackson.databind.ObjectMapper", true,
                    state.getClass().getClassLoader());
            Object mapper = mapperClass.getDeclaredConstructor().newInstance();
            return (String) mapperClass.getMethod("writeValueAsString", Object.class).invoke(mapper, value);
        }
    }

    /** Runs the main looper until {@code condition} holds or {@code timeoutMs} passes; the last answer. */
    public static boolean await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }
}
