package com.tellalio.android.host;

import java.lang.reflect.Field;
import java.util.Set;

import org.robolectric.RobolectricTestRunner;

/**
 * Tests only: marks a user's premium as active (or not) on the server stand-in, which answers "inactive" for
 * everybody otherwise. HostRunner started the server in the runner's class loader, outside the Robolectric
 * sandbox, so it is reached there. The app then learns the status as it does from the real service.
 */
public final class PaidUsers {
    private PaidUsers() {}

    @SuppressWarnings("unchecked")
    public static void setPremiumActive(String userId, boolean active) throws Exception {
        Object state = Class.forName("standin.server.StandInServer", true, RobolectricTestRunner.class.getClassLoader())
                .getMethod("state").invoke(null);
        Field field = state.getClass().getDeclaredField("mPremiumUsers");
        field.setAccessible(true);
        synchronized (state) {
            Set<String> users = (Set<String>) field.get(state);
            if (active) users.add(userId);
            else users.remove(userId);
        }
    }
}
