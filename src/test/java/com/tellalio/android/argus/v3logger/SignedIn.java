package com.tellalio.android.argus.v3logger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.host.Host;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * Test support: a user signed up on the server stand-in and stored as the sign-in
 * screens store it (default session, profile in the repository); looper helpers.
 */
public final class SignedIn {
    public final Session session;
    public final UserProfile profile;

    private SignedIn(Session session, UserProfile profile) {
        this.session = session;
        this.profile = profile;
    }

    public static SignedIn newUser() throws Exception {
        Session session = Host.signUp("logger");
        UserProfile profile = API.getInstance().callRequest(new UserProfileRequest(session));
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile, false, true);
        UserProfile.setPremiumStatus(null); // a new user has no premium (the status is kept statically)
        GoalCache.Companion.getInstance().updateGoalsFromUserProfileAsync(); // as the sign-in does
        return new SignedIn(session, profile);
    }

    /** Signs the user out as the app does, so the goals kept in memory are the empty ones again. */
    public static void signOut() {
        TestProfileRepositoryImpl.INSTANCE.signOut();
        GoalCache.Companion.getInstance().updateGoalsFromUserProfileAsync();
    }

    /** Runs the main looper (and lets background work finish) until the value is there. */
    public static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            frame();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs a blocking call of the app (one that answers on the main looper) on a worker thread while
     * the main looper runs, and returns its value.
     */
    public static <T> T offMain(Supplier<T> call) {
        java.util.concurrent.atomic.AtomicReference<Object> result = new java.util.concurrent.atomic.AtomicReference<>();
        new Thread(() -> {
            try {
                result.set(call.get());
            } catch (RuntimeException e) {
                result.set(e);
            }
        }).start();
        Object value = await(result::get);
        if (value instanceof RuntimeException) throw (RuntimeException) value;
        @SuppressWarnings("unchecked") T typed = (T) value;
        return typed;
    }

    /** Runs the main looper for a short while, for debounced or posted work. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            frame();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets one frame pass on the main looper: its due work, layout and data-binding passes. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }
}
