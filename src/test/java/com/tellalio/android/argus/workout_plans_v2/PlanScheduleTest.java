/*
 * Exercises workout plans for a newly signed-up user, with analytics set offline through Screens.
 * Choosing a plan in the settings must fill the profile and leave a schedule on the server. A
 * video-workout check-in must then show that workout done in the calendar and count in the
 * progress percentage. The overview test lays the window out at 480x800, the class-wide screen,
 * and counts visible workout rows. The birthday test must keep the date across a zone west of GMT
 * and a German locale. The helpers chain the screens: shown waits for a fragment's view, and
 * before each tap the code waits for the continue button to have a click listener.
 */
package com.tellalio.android.argus.workout_plans_v2;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static com.tellalio.android.host.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.fitnessbuddy.Screens;
import com.tellalio.android.argus.new_workoutplayer.usecase.CreateVideoWorkoutCheckinUseCaseImpl;
import com.tellalio.android.argus.v3logger.StoredCheckIns;
import com.tellalio.android.argus.workout_plans_v2.api.WorkoutPlanScheduleRequest;
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarOverviewFragment;
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.SchedulePlanWorkoutsAdapter;
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.WorkoutItem;
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson;
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanDataJson;
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity;
import com.tellalio.android.argus.workoutplans.onboardings.SelectWeekPlanFragment;
import com.tellalio.android.argus.workoutplans.onboardings.WPGoalsScreenFragment;
import com.tellalio.android.argus.workoutplans.onboardings.WelcomeScreenFragment;
import com.tellalio.android.argus.workoutplans.onboardings.WorkoutPlansOnboarding;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The plan settings (goal, frequency, duration, weeks) make a schedule from the plan JSON,
 * stored on the server, and the plan calendar shows it, with a workout checked in done and counted
 * in the plan's progress.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PlanScheduleTest {
    /**
     * The signed-up user's session, reused for the premium setup and for the direct schedule
     * request.
     */
    private Session session;

    @Before
    public void signIn() throws Exception {
        Screens.offlineAnalytics();
        session = Host.signUp("schedule");
    }

    /**
     * Polls the activity's top-level fragments until one of the given class has a view, and
     * returns it cast. Child fragments are not searched.
     */
    private static <T extends Fragment> T shown(androidx.fragment.app.FragmentActivity activity, Class<T> screen) {
        return await(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (screen.isInstance(fragment) && fragment.getView() != null) return screen.cast(fragment);
            }
            return null;
        });
    }

    /** A premium user opens the plans: without a schedule they open on the plan onboarding, where the user picks theirs. */
    private WorkoutPlanActivity openPlansOnTheirWelcome() throws Exception {
        // Installs the sync service before the plans open.
        StoredCheckIns.bindable();
        // Makes the user premium before the activity is built.
        Screens.learnPremium(session, true);
        WorkoutPlanActivity plans = Robolectric.buildActivity(WorkoutPlanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkoutPlanActivity.class)).setup().get();
        View welcome = shown(plans, WelcomeScreenFragment.class).requireView();
        // Taps made before the welcome screen wires its continue button would do nothing, so this
        // waits for a click listener.
        await(() -> welcome.findViewById(R.id.continuebtn).hasOnClickListeners());
        return plans;
    }

    /** The user chooses a plan in the plan settings. */
    private static void choosePlan() {
        // As WorkoutPlansOnboarding.start(context, TYPE_GOAL) opens it from the plan settings.
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), WorkoutPlansOnboarding.class)
                .putExtra(WorkoutPlansOnboarding.SETTING_TYPE, WorkoutPlansOnboarding.TYPE_GOAL);
        // Builds the onboarding in goal-setting mode, the way the settings open it.
        WorkoutPlansOnboarding onboarding = Robolectric.buildActivity(WorkoutPlansOnboarding.class, settings).setup().get();
        tapPlan(onboarding);
        // Tapping the plan shows a confirmation dialog; its positive button applies the choice,
        // and the onboarding then finishes.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(onboarding::isFinishing);
    }

    /** On the goal and week screens the user taps 3 workouts a week, of 30 min, for 8 weeks. */
    private static void tapPlan(androidx.fragment.app.FragmentActivity screens) {
        // Waits for the goal screen's view and its wired continue button before tapping.
        View goals = shown(screens, WPGoalsScreenFragment.class).requireView();
        await(() -> goals.findViewById(R.id.continuebtn).hasOnClickListeners());
        // Taps in order, because "Continue" moves on to the week screen once goal, frequency and
        // length are picked.
        for (String word : new String[] {"Build muscle", "3 times/week", "30 min", "Continue"}) tap(goals, word);
        View weeks = shown(screens, SelectWeekPlanFragment.class).requireView();
        await(() -> weeks.findViewById(R.id.continuebtn).hasOnClickListeners());
        // Picks 8 weeks, then continues.
        tap(weeks, "8");
        tap(weeks, "Continue");
    }

    @Test
    public void theChosenPlanBecomesAScheduleShownInTheCalendarWithItsProgress() throws Exception {
        choosePlan();
        // The taps must be stored in the profile as "buildMuscle", "3_times_week" and 8 weeks,
        // with a schedule id.
        UserProfile profile = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        assertEquals("buildMuscle", profile.getFitnessGoal());
        assertEquals("3_times_week", profile.getWorkoutFrequency());
        assertEquals(Integer.valueOf(8), profile.getWorkoutPlanWeeks());
        String scheduleId = profile.getWorkoutPlanScheduleId();
        assertNotNull("no schedule was made", scheduleId);
        AtomicReference<Object> stored = new AtomicReference<>();
        // The blocking request runs on a worker thread while await runs the main looper. A failure
        // is stored as the value too, so await sees a non-null result either way.
        new Thread(() -> {
            try {
                stored.set(API.getInstance().callRequest(new WorkoutPlanScheduleRequest(session, scheduleId)));
            } catch (Exception e) {
                stored.set(e);
            }
        }).start();
        // await runs first, while the message is built, so the check sees the finished request.
        // The message shows the exception if there was one.
        assertTrue("the server has no schedule: " + await(stored::get), !(stored.get() instanceof Exception));

        // The first scheduled workout is done: its check-in, as the plan workout player stores it.
        Map<String, WorkoutDayJson> schedule = ((WorkoutPlanDataJson) stored.get()).getData().get(0).getSchedule();
        // 3 times a week: the first week's three workouts, each on one day, wherever it falls (chosen after
        // Monday, the first week's days already past move to an extra last week).
        for (int day = 1; day <= 3; day++) {
            // For day 1 to 3 the ids are "BuildMusclePlan-w1-d1" to "-d3"; each must appear
            // exactly once among the schedule's workouts.
            String id = "BuildMusclePlan-w1-d" + day;
            assertEquals(id + " in " + schedule.keySet(), 1, schedule.values().stream().filter(w -> id.equals(w.getId())).count());
        }
        // The map's first value is the workout that gets checked in and must later show as done.
        WorkoutDayJson first = schedule.values().iterator().next();
        StoredCheckIns.bindable();
        // Stores the check-in built as the plan workout player builds it, timed now, through the
        // app's sync API.
        CheckinSyncServiceAPI.insertCheckin(RuntimeEnvironment.getApplication(),
                new CreateVideoWorkoutCheckinUseCaseImpl().create(first, System.currentTimeMillis()));
        // Waits until the service holds at least one check-in of type "activity".
        await(() -> StoredCheckIns.ofType("activity"));

        // Premium again before the plans are opened a second time.
        Screens.learnPremium(session, true);
        WorkoutPlanActivity plans = Robolectric.buildActivity(WorkoutPlanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkoutPlanActivity.class)).setup().get();
        // The plan calendar opens for the premium user: that workout shows done, and counts in the progress.
        CalendarOverviewFragment calendar = shown(plans, CalendarOverviewFragment.class);
        RecyclerView list = calendar.requireView().findViewById(R.id.overviewList);
        // Polls the adapter for the first completed WorkoutItem and returns its workout id.
        String done = await(() -> {
            for (Object item : ((SchedulePlanWorkoutsAdapter) list.getAdapter()).getItems()) {
                if (item instanceof WorkoutItem && ((WorkoutItem) item).getCompleted()) return ((WorkoutItem) item).getWorkout().getId();
            }
            return null;
        });
        assertEquals(first.getId(), done);
        // (int) truncates: with 24 scheduled workouts, 1f / 24 * 100 = 4.17 gives "4%".
        assertEquals((int) ((1f / schedule.size()) * 100) + "%",
                ((TextView) calendar.requireView().findViewById(R.id.progressPercentage)).getText().toString());
    }

    @Test
    public void theOverviewShowsThePlansWorkoutsUnderTheCalendar() throws Exception {
        // Opens the plans on the welcome screen, then picks Female, continues, and picks the plan
        // inside the plans activity.
        WorkoutPlanActivity plans = openPlansOnTheirWelcome();
        View welcome = shown(plans, WelcomeScreenFragment.class).requireView();
        tap(welcome, "Female");
        tap(welcome, "Continue");
        tapPlan(plans);
        RecyclerView list = shown(plans, CalendarOverviewFragment.class).requireView().findViewById(R.id.overviewList);
        // Waits until the adapter holds at least one workout item.
        await(() -> ((SchedulePlanWorkoutsAdapter) list.getAdapter()).getItems().stream().anyMatch(WorkoutItem.class::isInstance));

        // The window drawn on a 480 x 800 screen: the list under the calendar shows workout rows.
        View screen = plans.getWindow().getDecorView();
        // Measures and lays out the decor view at exactly 480x800. At mdpi, 1 dp is 1 px, so the
        // positions below are screen pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The list must be at least 300 px tall and must end within the 800 px window.
        assertTrue("the list is squeezed: " + list.getHeight() + " px at y=" + at[1], list.getHeight() >= 300 && at[1] + list.getHeight() <= 800);
        int rows = 0;
        // Counts workout-row view holders that lie wholly inside the window and are at least 48 px
        // tall.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            row.getLocationInWindow(at);
            if (list.getChildViewHolder(row) instanceof SchedulePlanWorkoutsAdapter.WorkoutItemViewHolder
                    && at[1] >= 0 && at[1] + row.getHeight() <= 800 && row.getHeight() >= 48) rows++;
        }
        assertTrue("workout rows on the screen: " + rows, rows >= 3);
    }

    @Test
    public void theWelcomeScreenKeepsTheBirthdayInAZoneWestOfGmtAndInGerman() throws Exception {
        // Zone and locale are JVM-wide, so they are saved here and restored in the finally block
        // for later tests.
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // New York is west of GMT. Midnight GMT on 10 March 1990 there is 19:00 on 9 March, so
            // reading the date in local time would give 9.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            Locale.setDefault(Locale.GERMANY);
            // Stored as the server and the settings store birthdays: midnight GMT.
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            day.setTimeZone(TimeZone.getTimeZone("GMT"));
            UserProfile profile = new UserProfile();
            profile.setBirthday(day.parse("1990-03-10"));
            // Stores the profile with that birthday before the welcome screen reads it.
            TestProfileRepositoryImpl.INSTANCE.updateUser(profile);
            WorkoutPlanActivity plans = openPlansOnTheirWelcome();
            View welcome = shown(plans, WelcomeScreenFragment.class).requireView();
            // The welcome screen must show day 10.
            assertEquals("10", ((TextView) welcome.findViewById(R.id.dayValue)).getText().toString());
            tap(welcome, "Female");
            tap(welcome, "Continue");
            // Waiting for the goal screen ensures the welcome screen's Continue has been handled.
            shown(plans, WPGoalsScreenFragment.class);
            // After Continue, the stored birthday must still read 1990-03-10 in GMT.
            assertEquals("1990-03-10", day.format(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getBirthday()));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }
}
