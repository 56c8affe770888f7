/*
 * Signs up a fresh user for each test and drives the insights screens through InsightScreens and
 * Host. Check-ins are placed either on the server with send, as if made on another device, or in
 * the local store through the sync service. The screens are opened from their main-menu entries
 * and read by statistic title, with SignedIn.await polling until the expected value shows. Spans
 * are moved with the prev and next buttons, the pull gesture is simulated with touch events, and
 * the totals fragment is hosted on a bare activity.
 */
package com.tellalio.android.argus.insights;

import com.tellalio.android.host.Host;
import static com.tellalio.android.argus.insights.InsightScreens.openFromMenu;
import static com.tellalio.android.argus.insights.InsightScreens.statistic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.argus.insights.totals.TotalInsightsFragment;
import com.tellalio.android.argus.main_menu.elements.BodyWeightMenuElement;
import com.tellalio.android.argus.main_menu.elements.WorkoutHistoryMenuElement;
import com.tellalio.android.argus.v3logger.SignedIn;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.OfflineAnalytics;

import java.util.Arrays;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The insights of a check-in type show statistics of the stored check-ins for the chosen
 * span; pull to refresh brings in check-ins made elsewhere; statistics switch between graph and list view
 * and follow the tag filter; the totals add up the stored workouts and, on request, the older ones on the server.
 */
@RunWith(HostRunner.class)
public class InsightsTest {
    /**
     * One week in milliseconds, 7 x 24 x 3 600 000 = 604 800 000, used to place a workout in the
     * previous span.
     */
    private static final long WEEK = 7 * 24 * 3600_000L;
    /**
     * Set for each test; send uses it to post check-ins as this user.
     */
    private Session session;

    @Before
    public void signIn() throws Exception {
        OfflineAnalytics.install();
        session = SignedIn.newUser().session;
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void workoutStatisticsForTheChosenWeekAndPullToRefresh() throws Exception {
        long now = System.currentTimeMillis();
        // Two workouts are on the server before sync is installed: 600 s this week and 1800 s the
        // week before, read back as 10:00 and 30:00.
        send(workout(600, now), workout(1800, now - WEEK));
        SyncJobs.install();

        Activity insights = openFromMenu(new WorkoutHistoryMenuElement());
        // The current span holds only the 600 s workout and the previous one only the 1800 s
        // workout; next goes back to 10:00.
        SignedIn.await(() -> "10:00".equals(statistic(insights, "Avg duration")));
        insights.findViewById(R.id.image_button_prev_span_range).performClick();
        SignedIn.await(() -> "30:00".equals(statistic(insights, "Avg duration")));
        insights.findViewById(R.id.image_button_next_span_range).performClick();
        SignedIn.await(() -> "10:00".equals(statistic(insights, "Avg duration")));

        // A third workout of 1200 s is posted to the server only, so the screen can show it only
        // after a refresh.
        send(workout(1200, now));
        SwipeRefreshLayout swipe = insights.findViewById(R.id.swipe_container);
        // Waits for any refresh begun by opening the screen to end, so the pull below starts a new
        // one.
        SignedIn.await(() -> !swipe.isRefreshing());
        pullDown(swipe);
        assertTrue(swipe.isRefreshing());
        // The spinner calls its listener when its settle animation ends, which the host runs only when drawing.
        ((InsightsFragment) ((FragmentActivity) insights).getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // After the refresh the week holds 600 s and 1200 s: average 900 s = 15:00, highest 20:00,
        // lowest 10:00, and the spinner is off.
        SignedIn.await(() -> "15:00".equals(statistic(insights, "Avg duration")));
        assertEquals("20:00", statistic(insights, "Highest duration"));
        assertEquals("10:00", statistic(insights, "Lowest duration"));
        assertFalse(swipe.isRefreshing());
        // Over all spans the three workouts average (600 + 1200 + 1800) / 3 = 1200 s = 20:00.
        Host.tap(insights.getWindow().getDecorView(), "All");
        SignedIn.await(() -> "20:00".equals(statistic(insights, "Avg duration")));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void statisticsShowInListViewAndFollowTheTagFilter() throws Exception {
        // Here the check-ins go into the local store through the sync service, not to the server.
        CheckInsSyncService service = SyncJobs.install();
        CheckIn morning = new CheckIn("weight");
        morning.setValue(70);
        morning.setTags(Collections.singletonList("morning"));
        CheckIn evening = new CheckIn("weight");
        evening.setValue(80);
        service.insert(morning);
        service.insert(evening);

        FragmentActivity screen = (FragmentActivity) openFromMenu(new BodyWeightMenuElement());
        // Waits until the statistic title exists in the view tree; in graph view it is present but
        // not shown.
        SignedIn.await(() -> Host.viewWithText(screen, "Average weight"));
        assertNull(statistic(screen, "Average weight")); // the graph view hides it
        Host.tap(screen.getWindow().getDecorView(), "List");
        // In list view the average of 70 and 80, which is 75, is shown in pounds as 165.3 lbs.
        SignedIn.await(() -> "165.3 lbs".equals(statistic(screen, "Average weight")));

        // The statistics fragment is a child of the screen's first fragment, found by its
        // Statistics tag.
        IHRInsightsStatisticsFragment statistics = (IHRInsightsStatisticsFragment) screen.getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager().findFragmentByTag("Statistics");
        // Filtering on morning leaves only the 70 check-in, shown as 154.3 lbs.
        statistics.onFilteringTagsChanged(Collections.singletonList("morning"));
        SignedIn.await(() -> "154.3 lbs".equals(statistic(screen, "Average weight")));

        Host.tap(screen.getWindow().getDecorView(), "Graph");
        assertNull(statistic(screen, "Average weight"));
    }

    @Test
    public void totalsOfTheStoredWorkoutsAndLoadAllData() throws Exception {
        // The 1800 s workout is only on the server and the 600 s one only in the local store, so
        // at first the totals count just the stored one.
        send(workout(1800, System.currentTimeMillis() - WEEK));
        CheckInsSyncService service = SyncJobs.install();
        service.insert(workout(600, System.currentTimeMillis()));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The totals fragment is a platform fragment, so it goes through the activity's platform
        // fragment manager; commitNow attaches it at once.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new TotalInsightsFragment()).commitNow();
        SignedIn.await(() -> Host.viewWithText(host, "Workouts"));
        assertEquals("1", total(host, "Workouts"));

        // Loading all data adds the server's older workout to the count, then disables the button
        // and changes its caption.
        host.findViewById(R.id.btn_load_all_data).performClick();
        SignedIn.await(() -> "2".equals(total(host, "Workouts")));
        assertEquals("All data loaded", ((Button) host.findViewById(R.id.btn_load_all_data)).getText().toString());
        assertFalse(host.findViewById(R.id.btn_load_all_data).isEnabled());
    }

    /**
     * Reads the value in the same row as a total's caption, taking the caption view's parent as
     * that row.
     */
    private static String total(Activity activity, String caption) {
        View row = (View) Host.viewWithText(activity, caption).getParent();
        return ((TextView) row.findViewById(R.id.txt_total_value)).getText().toString();
    }

    /**
     * Builds a workout check-in with the given active seconds and timestamp.
     */
    private static CheckIn workout(double seconds, long timestamp) {
        CheckIn workout = new CheckIn("activity", "workout");
        workout.setActiveDuration(seconds);
        workout.setTimestamp(timestamp);
        return workout;
    }

    /** Check-ins made on another device: on the server only. */
    private void send(ICheckIn... checkIns) throws Exception {
        API.getInstance().callRequest(new CheckInsRequest.Builder().setSession(session).setCheckIns(Arrays.asList(checkIns)).build());
    }

    /** The user's pull-down gesture on the list. */
    private static void pullDown(View view) {
        // One gesture at x 100 from y 10 down to y 350, with a move every 40 px from 30; all
        // events share one timestamp.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 350; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 350, 0));
    }
}
