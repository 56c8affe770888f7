package com.tellalio.android.instantheartrate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RobolectricTestRunner;

/**
 * Tests only: what the server stand-in received (it runs in the runner's class loader, outside the Robolectric
 * sandbox, so it is reached there, as host.PaidUsers does), and its research store's availability switch.
 */
public final class StandInServerRecords {
    private StandInServerRecords() {}

    private static Object state() throws Exception {
        return Class.forName("standin.server.StandInServer", true, RobolectricTestRunner.class.getClassLoader())
                .getMethod("state").invoke(null);
    }

    private static Field field(Object state, String name) throws Exception {
        Field field = state.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The names of the research uploads received so far. */
    @SuppressWarnings("unchecked")
    public static List<String> researchUploads() throws Exception {
        Object state = state();
        synchronized (state) {
            return new ArrayList<>(((Map<String, byte[]>) field(state, "mResearchUploads").get(state)).keySet());
        }
    }

    /** Takes the research store down (its uploads answer 503) or brings it back. */
    public static void setResearchStoreDown(boolean down) throws Exception {
        Object state = state();
        synchronized (state) {
            field(state, "mResearchUploadsDown").setBoolean(state, down);
        }
    }

    /** The user's check-ins stored on the server, each as its JSON text. */
    public static List<String> checkInsOf(String userId) throws Exception {
        Object state = state();
        List<String> result = new ArrayList<>();
        for (Object checkIn : (List<?>) state.getClass().getMethod("checkInsOf", String.class).invoke(state, userId)) {
            result.add(checkIn.toString());
        }
        return result;
    }

    /** The steps pings a user sent, each as its JSON text. */
    @SuppressWarnings("unchecked")
    public static List<String> pingsOf(String userId) throws Exception {
        Object state = state();
        synchronized (state) {
            List<?> pings = ((Map<String, List<?>>) field(state, "mPings").get(state)).get(userId);
            List<String> result = new ArrayList<>();
            if (pings != null) {
                for (Object ping : pings) result.add(ping.toString());
            }
            return result;
        }
    }
}
