package com.tellalio.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.SignRequest;
import com.tellalio.android.argus.authentication.SessionController;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** What the host does between frames: runs the main looper while background work finishes. */
public final class Host {
    private Host() {}

    /** Signs a new user up on the server stand-in ({@code name-<uuid>@example.test}) and makes them the app's user. */
    public static Session signUp(String name) throws Exception {
        Session session = API.getInstance().callRequest(new SignRequest(
                name + "-" + UUID.randomUUID() + "@example.test", "secret1", SignRequest.Mode.UP));
        SessionController.setDefaultSession(session);
        return session;
    }

    /** Runs the main looper until an activity start is recorded, or returns null after {@code timeoutMs}. */
    public static Intent awaitStartedActivity(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null || System.currentTimeMillis() > end) return next;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    /** The activity class an intent names, resolved as the package manager resolves it. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return (Class<? extends Activity>) Class.forName(name);
    }

    /**
     * Runs the main looper (background work posts its results to it) until the value is there (not null, and not
     * false for a condition), for 10 s at most.
     */
    public static <T> T await(Callable<T> value) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                T result = value.call();
                if (result != null && !Boolean.FALSE.equals(result)) return result;
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity start the app recorded, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The first view under root showing exactly this text (TextView), or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View viewWithText(Activity activity, String text) {
        return viewWithText(activity.getWindow().getDecorView(), text);
    }

    /** The view showing exactly {@code text} under root, checked to be shown, of non-zero size and inside a 480 x 800 screen. */
    public static View onScreen(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = viewWithText(root, text);
        if (view == null) throw new AssertionError("nothing shows " + text);
        return onScreen(view);
    }

    /** The view, checked to be shown, of non-zero size and inside a 480 x 800 screen. */
    public static <T extends View> T onScreen(T view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || at[0] < 0 || at[1] < 0
                || at[0] + view.getWidth() > 480 || at[1] + view.getHeight() > 800) {
            throw new AssertionError(view + " is not on the screen: " + view.getWidth() + "x" + view.getHeight() + " at " + at[0] + "," + at[1]);
        }
        return view;
    }

    /** A user's tap on what shows {@code text} (on the screen): it reaches the control, or the row, that holds it. */
    public static void tap(View root, String text) {
        View view = onScreen(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
