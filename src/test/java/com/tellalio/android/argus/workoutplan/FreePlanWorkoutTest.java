/*
 * Drives a premium user from the plan calendar's settings to the free plan and through one of its
 * workouts, checking each screen the app opens on the way. Robolectric only records activity
 * starts, so each step waits with Host.awaitStartedActivity for the intent and builds the next
 * activity from it by hand. Screens.await idles the main looper until background results arrive.
 * The user, their schedule and their program in the plan preferences are all set before
 * WorkoutPlanActivity is built. The profile kept in memory is shared between tests, and signOut
 * resets it afterwards.
 */
package com.tellalio.android.argus.workoutplan;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.request.WorkoutPlanProgramsRequest;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.fitnessbuddy.Screens;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarOverviewFragment;
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarSettingActivity;
import com.tellalio.android.argus.workout_plans_v2.manager.WorkoutPlanServiceImpl;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * "Go to old plans" in the plan calendar's settings shows the free plan, whose workout detail lists
 * its exercises, downloads their videos and starts the workout.
 */
@RunWith(HostRunner.class)
public class FreePlanWorkoutTest {

    /**
     * Measures and lays the list out at exactly 480 x 800 so that its adapter creates child views,
     * which getChildAt can then return. The row index counts from the first child created, and a
     * freshly laid-out list starts at its top.
     */
    private static View laidOut(android.widget.AbsListView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(row);
    }

    /** The old plan type stays in the profile the app keeps in memory: signed out, the next user starts afresh. */
    @After
    public void signOut() {
        TestProfileRepositoryImpl.INSTANCE.signOut();
    }

    @Test
    public void theOldPlansShowTheFreePlanWhoseWorkoutShowsItsExercisesAndStartsAfterItsVideos() throws Exception {
        Screens.offlineAnalytics();
        Screens.learnPremium(Host.signUp("old-plans"), true);
        // With a schedule: without one the calendar hands over to the plan onboarding.
        AtomicReference<Boolean> planned = new AtomicReference<>();
        // generateUserPlanSchedule blocks, so it runs on its own thread while await keeps idling
        // the main looper. The reference stays null until the call ends, and await only returns
        // once it holds true, which is when the call's result was null. A non-null result stores
        // false and the wait runs out.
        new Thread(() -> planned.set(new WorkoutPlanServiceImpl().generateUserPlanSchedule(
                TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet()).blockingGet() == null)).start();
        await(planned::get);
        // Nothing in the app stores the user's program: the settings get the server's first one.
        TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
        // Takes the first program that the programs request returns from the server.
        settings.setProg(Screens.fromServer(() -> API.getInstance().callRequest(new WorkoutPlanProgramsRequest())).get(0));
        // Stores the changed settings before WorkoutPlanActivity is built on the next line.
        WorkoutPlansPreferences.getInstance().setTPUserSettings(settings);
        WorkoutPlanActivity plans = Robolectric.buildActivity(WorkoutPlanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkoutPlanActivity.class)).setup().get();
        // Waits until the active fragment is the calendar and its view exists, because the
        // settings button is looked up in that view.
        CalendarOverviewFragment calendar = await(() -> plans.getActiveFragment() instanceof CalendarOverviewFragment
                && plans.getActiveFragment().getView() != null ? (CalendarOverviewFragment) plans.getActiveFragment() : null);
        calendar.requireView().findViewById(R.id.setting_btn).performClick();
        // The click only records the intent, and the settings activity is then built from it.
        Intent opened = Host.awaitStartedActivity(5_000);
        assertEquals(CalendarSettingActivity.class, Host.activityClass(opened));
        CalendarSettingActivity settingsScreen = Robolectric.buildActivity(CalendarSettingActivity.class, opened).setup().get();
        ExpandableListView options = settingsScreen.findViewById(R.id.setting_list_view);
        // The settings list is read only after both groups have loaded. The old-plans entry is
        // child 1 of group 1, and getFlatListPosition turns that packed position into the row
        // index of the flat list.
        await(() -> options.getExpandableListAdapter().getGroupCount() == 2);
        int oldPlans = options.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
        assertEquals("Go to old plans", ((TextView) laidOut(options, oldPlans).findViewById(R.id.settingTitle)).getText().toString());
        // performItemClick takes the row view that laidOut created for the title check. The flat
        // position is passed as both position and id.
        options.performItemClick(options.getChildAt(oldPlans), oldPlans, oldPlans);
        // Choosing the entry finishes the settings screen, and the plan activity then requests the
        // storage permission.
        await(settingsScreen::isFinishing);
        // The plan files need storage: the user allows it (0 is PERMISSION_GRANTED).
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Host.awaitStartedActivity(5_000).getAction());
        // The request is read back from the plan activity's shadow, so its code and permissions
        // can be answered exactly.
        ShadowActivity.PermissionsRequest asked = shadowOf(plans).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, with one entry for each requested permission, so the
        // result grants every one of them.
        int[] allowed = new int[asked.requestedPermissions.length];
        plans.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, allowed);

        // Polls until the free plan fragment is active and its list adapter holds exactly two
        // workouts. Any other count keeps the wait going.
        ListView workouts = await(() -> {
            Fragment shown = plans.getActiveFragment();
            ListView list = shown instanceof PlanFreePlanFragment ? shown.requireView().findViewById(R.id.list) : null;
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2 ? list : null;
        });
        // Tapping the first workout row records the start of WorkoutPlanFragmentActivity.
        laidOut(workouts, 0).performClick();

        Intent pushed = Host.awaitStartedActivity(5_000);
        assertEquals(WorkoutPlanFragmentActivity.class, Host.activityClass(pushed));
        // The controller is kept, not only the activity, so that the host can be paused and
        // resumed around the download screen.
        ActivityController<WorkoutPlanFragmentActivity> host = Robolectric.buildActivity(WorkoutPlanFragmentActivity.class, pushed).setup();
        WorkoutDetailFragment detail = await(() -> host.get().getActiveFragment() instanceof WorkoutDetailFragment
                ? (WorkoutDetailFragment) host.get().getActiveFragment() : null);
        // Reads the exercise list only once the detail fragment has resumed.
        ListView exercises = await(() -> detail.isResumed()
                ? (ListView) detail.requireView().findViewById(R.id.listview_workout_fitnessworkout) : null);
        View header = laidOut(exercises, 0);
        assertEquals("Full Body A", ((TextView) header.findViewById(R.id.cell_workout_title)).getText().toString());
        assertEquals("2 Ex.", ((TextView) header.findViewById(R.id.cell_exercise_count)).getText().toString());
        // Child 0 is the header checked above, and child 2 is read as the Pushup row.
        View second = exercises.getChildAt(2);
        assertEquals("Pushup \n(Floor)", ((TextView) second.findViewById(R.id.cell_gradient_exercise_title)).getText().toString());
        assertEquals("sets:3, reps:10, rest:45", ((TextView) second.findViewById(R.id.cell_gradient_exercise_sets)).getText().toString());

        View screen = detail.requireView();
        screen.findViewById(R.id.btnDoWorkout).performClick();
        // The plan files come first: the download screen is opened, and the detail resumes once it closes.
        Intent download = Host.awaitStartedActivity(5_000);
        assertEquals(ProgramDownloadActivity.class, Host.activityClass(download));
        // The detail's host is paused while the download activity runs in front of it.
        host.pause();
        ProgramDownloadActivity files = Robolectric.buildActivity(ProgramDownloadActivity.class, download).setup().get();
        // Waits for the download activity to finish by itself before the host is resumed.
        await(files::isFinishing);
        host.resume();

        // The player start gets a longer wait than the other starts.
        Intent player = Host.awaitStartedActivity(10_000);
        assertEquals(WorkoutPlayerActivity.class, Host.activityClass(player));
        // Once the player starts, the detail shows 2 of 2 and both bars at 100, and the pb bar is
        // hidden.
        assertEquals("2 of 2", ((TextView) screen.findViewById(R.id.txtProgress)).getText().toString());
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.pb)).getProgress());
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.GONE, screen.findViewById(R.id.pb).getVisibility());
    }
}
