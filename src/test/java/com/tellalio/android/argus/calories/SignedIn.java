package com.tellalio.android.argus.calories;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.host.Host;

import java.util.function.Supplier;

/**
 * Test support: a user signed up on the server stand-in and stored as the sign-in
 * screens store it (default session, profile in the repository); the check-ins sync service made bindable
 * as the system would bind it; looper helpers.
 */
public final class SignedIn {
    public final Session session;
    public UserProfile profile;
    private CheckInsSyncService syncService;

    private SignedIn(Session session, UserProfile profile) {
        this.session = session;
        this.profile = profile;
    }

    public static SignedIn newUser() throws Exception {
        Session session = Host.signUp("calories");
        // The premium status of an earlier user stays in a static: a new user starts unknown, as at app start.
        UserProfile.setPremiumStatus(null);
        UserProfile profile = API.getInstance().callRequest(new UserProfileRequest(session));
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile, false, true);
        // As the sign-in does: the goals are read again from the new user's profile.
        GoalCache.Companion.getInstance().updateGoalsFromUserProfileAsync();
        return new SignedIn(session, profile);
    }

    /** Stores the profile as the app's own screens do after a change. */
    public void store(UserProfile changed) {
        profile = changed;
        TestProfileRepositoryImpl.INSTANCE.updateUser(changed, false, true);
    }

    /** The system's part of binding the check-ins sync service: create it and hand out its binder. */
    public CheckInsSyncService bindableSyncService() {
        if (syncService == null) {
            syncService = SyncJobs.install();
        }
        return syncService;
    }

    /**
     * Runs the main looper (and lets background work finish) until the value is there (not null/false); the
     * looper's clock moves on with the wall clock, so frames and posted delays run as on a device.
     */
    public static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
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

    /** Runs the main looper and the delayed work due within ms of looper time. */
    public static void runDelayed(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Taps the control that shows this view (itself or its group), once it is seen at a usable size on the screen. */
    public static void tap(View view) {
        assertTrue(view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(new Rect()));
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /** All texts shown under root, one a line (for assertion messages and contains checks). */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
