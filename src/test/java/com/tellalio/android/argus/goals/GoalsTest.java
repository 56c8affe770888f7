/*
 * Checks that goals reach the user's profile through the goal store in three ways: one picked on
 * the goal-setting screen, one hundred registered at the same time on computation threads, and a
 * weekly goal read from the profile and then loaded again. Each test signs up a new user and signs
 * out afterwards, and reads the profile through TestProfileRepositoryImpl. Where the store writes
 * on a later main-loop turn, the checks poll with await rather than reading once.
 */
package com.tellalio.android.argus.goals;

import com.tellalio.android.host.Host;
import static com.tellalio.android.argus.v3logger.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Goal;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.goal.AZGoalTargetType;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.v3logger.SignedIn;
import com.tellalio.android.host.HostRunner;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The goals screen lists the goals; a goal is set on its goal-setting screen, and the goal store
 * (GoalCache through GoalsService) keeps it in the user's profile.
 */
@RunWith(HostRunner.class)
public class GoalsTest {

    @After
    public void signOut() {
        // Signing out after each test keeps one test's user from carrying into the next.
        SignedIn.signOut();
    }

    @Test
    public void aStepsGoalPickedOnItsScreenIsKeptInTheProfile() throws Exception {
        SignedIn.newUser();
        // as the settings menu's goals entry starts it
        GoalsActivity goals = Robolectric.buildActivity(GoalsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoalsActivity.class)).setup().get();
        ListView list = goals.findViewById(R.id.fragment_goals_listview);
        // The list must be filled before a row can be tapped.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 5);

        // Position 3, counting the header as row 0, water 1 and sleep 2.
        int steps = 1 + 2; // header, water, sleep, then steps
        // performItemClick takes the row's view, position and id, all taken at the same position.
        list.performItemClick(list.getChildAt(steps), steps, list.getItemIdAtPosition(steps));
        // The tap starts GoalSettingActivity; the intent is awaited and reused, so the built
        // activity gets the same extras.
        Intent setting = await(Host::nextStarted);
        assertEquals(GoalSettingActivity.class.getName(), setting.getComponent().getClassName());

        ActivityController<GoalSettingActivity> controller = Robolectric.buildActivity(GoalSettingActivity.class, setting).setup();
        SeekBar bar = controller.get().findViewById(R.id.fragment_goal_setting_dottedseekbar);
        // The seek bar's positions index the raw values of the "steps" descriptor, so the last
        // position is its last value.
        float[] values = GoalsDescriptorProvider.getInstance(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet())
                .getDescriptor("steps").getRawValues();
        int last = values.length - 1;
        // Setting the progress alone stores nothing; the start and stop tracking calls run the
        // bar's listener as a drag would.
        bar.setProgress(last);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        listener.onStopTrackingTouch(bar);
        // The activity is taken down to destroy before the store is read.
        controller.pause().stop().destroy();

        AZGoal stored = GoalCache.Companion.getInstance().getGoal("steps");
        assertNotNull(stored);
        assertEquals(values[last], stored.getValue(), 1e-6);
        // the goal store hands its goals to the profile on a later turn of the main loop
        float picked = values[last];
        assertNotNull("the profile keeps the goal", await(() -> {
            Map<String, Object> goal = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getGoals().get("steps");
            // The profile keeps the value as a Number under "value.sum.daily", compared as a
            // double with the picked float.
            return goal != null && ((Number) goal.get("value.sum.daily")).doubleValue() == picked ? goal : null;
        }));
    }

    @Test
    public void goalsRegisteredSideBySideAreAllKeptInTheStoreAndTheProfile() throws Exception {
        SignedIn.newUser();
        GoalsService goals = new GoalsService.Default();
        // as the goal wizard's pages register theirs, each on a computation thread
        List<Completable> registrations = new ArrayList<>();
        // One hundred registrations, valued 0 to 99, each subscribed on the computation scheduler
        // so they can run at the same time.
        for (int i = 0; i < 100; i++) {
            registrations.add(goals.registerTrackingMedicineGoal("medicine-" + i, i).subscribeOn(Schedulers.computation()));
        }
        // merge subscribes to all of them; blockingGet returns null once every one completes, or
        // the error otherwise.
        assertNull(Completable.merge(registrations).blockingGet());

        // The profile is read once, after all have completed; each of the hundred must be in both
        // the store and the profile, so no concurrent write may be lost.
        Map<String, Map<String, Object>> stored = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getGoals();
        for (int i = 0; i < 100; i++) {
            assertEquals(i, goals.getGoalForSimpleType("medicine-" + i).getValue(), 1e-6);
            assertNotNull("the profile keeps medicine-" + i, stored.get("medicine-" + i));
        }
    }

    @Test
    public void aWeeklyGoalOfTheProfileStaysWeeklyWhenTheGoalsAreLoadedAgain() throws Exception {
        SignedIn.newUser();
        // the profile brings a weekly steps goal, which the sign-in's goal load takes in
        UserProfile profile = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        // Puts a weekly goal of 70000.0 into the profile's goals2 map, which the sign-in's load
        // reads.
        profile.getGoals2().put("steps", new Goal("week", 70000.0));
        AZGoal imported = await(() -> GoalCache.Companion.getInstance().getGoal("steps"));
        assertEquals(AZGoalTargetType.WEEKLY, imported.getTargetType());
        // Waits until the same goal also appears in getGoals.
        await(() -> profile.getGoals().get("steps"));

        GoalCache.Companion.getInstance().updateGoalsFromUserProfileAsync(); // as the next start does
        // Compares by identity, so this waits until the reload puts a new AZGoal in place of the
        // imported one before checking its type.
        AZGoal reloaded = await(() -> GoalCache.Companion.getInstance().getGoal("steps") != imported
                ? GoalCache.Companion.getInstance().getGoal("steps") : null);
        assertEquals(AZGoalTargetType.WEEKLY, reloaded.getTargetType());
    }
}
