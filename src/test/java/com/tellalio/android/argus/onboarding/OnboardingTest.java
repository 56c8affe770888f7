/*
 * Walks the onboarding screens by clicking each screen's forward control and checking which
 * activity starts next. newUser clears the default session, signs the test profile repository out
 * and empties the goal cache, so each test begins as a new user. clickThrough clicks, waits up to
 * 5000 ms for the next started intent, checks its class and builds that activity from the intent
 * with show, so each screen receives what the previous one passed. The first test ends on the
 * completion screen and compares the shown budget with CaloriesManager and the stored profile. The
 * second checks that a goal entered in pounds comes back in pounds.
 */
package com.tellalio.android.argus.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.activity.CMGoogleFitSyncActivity;
import com.tellalio.android.argus.activity.OnboardingWelcomeView;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.main_menu.launch.LaunchActivity;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The CM onboarding from the welcome screen to the completion with the computed budget. */
@RunWith(HostRunner.class)
public class OnboardingTest {

    @Before
    public void newUser() {
        SessionController.setDefaultSession(null);
        TestProfileRepositoryImpl.INSTANCE.signOut();
        // Iterating a copy means removeGoal never changes the collection the loop walks.
        for (AZGoal goal : new ArrayList<>(GoalCache.Companion.getInstance().getGoals())) {
            GoalCache.Companion.getInstance().removeGoal(goal);
        }
    }

    @Test
    public void walkThroughToTheCompletionWithTheBudgetStoredInTheProfile() throws Exception {
        // show picks the activity class to build from the intent through Host.activityClass.
        Activity screen = show(new Intent().setClass(app(), OnboardingWelcomeView.class));
        screen = clickThrough(screen, R.id.getstartedbtn, DefineGoalActivity.class);
        screen = clickThrough(screen, R.id.loseWeightLayout, ActualWeightSetup.class);
        // Choosing kilograms makes the 90 typed next a weight in kg, checked later as profile
        // weight 90.0.
        screen.findViewById(R.id.radioKG).performClick();
        ((EditText) screen.findViewById(R.id.weightvalue)).setText("90");
        // bottomlayout is the forward control on both weight screens.
        screen = clickThrough(screen, R.id.bottomlayout, ExpectedWeightSetup.class);
        ((EditText) screen.findViewById(R.id.weightvalue)).setText("80");
        screen = clickThrough(screen, R.id.bottomlayout, WeightLoseGainSetup.class);
        screen = clickThrough(screen, R.id.nextbtnLayout, DetailedSetup.class);
        screen = clickThrough(screen, R.id.bottomlayout, LevelsSetup.class);
        screen = clickThrough(screen, R.id.nextbtnLayout, StepsGoalActivity.class);
        screen = clickThrough(screen, R.id.finishText, CMGoogleFitSyncActivity.class);
        // The skip id comes from the exercises module's R class, not the app's.
        screen = clickThrough(screen, com.tellalio.android.argus.exercises.R.id.skip, CompletionSetup.class);

        int budget = CaloriesManager.getBudgetCalorie();
        // Any budget of 1000 or less fails, including 0 when nothing was computed.
        assertTrue("no budget computed: " + budget, budget > 1000);
        String shown = ((TextView) screen.findViewById(R.id.lblCalories)).getText().toString();
        // The label must equal String.valueOf, so a budget of 1850 must be shown as "1850", with
        // no separator.
        assertEquals(String.valueOf(budget), shown);

        // blockingGet waits for the repository's Single to give the stored profile.
        UserProfile profile = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        // The 0.01 delta absorbs floating-point rounding of the stored weight.
        assertEquals(90.0, profile.getWeight(), 0.01);
        Map<String, ?> goals = profile.getGoals();
        assertTrue("budget not in the profile: " + goals, goals.containsKey(CaloriesManager.GOAL_KEY));
        assertTrue("weight goal not in the profile: " + goals, goals.containsKey("weight"));

        // The return value is unused; the class check inside clickThrough is the assertion.
        clickThrough(screen, R.id.nextbtn, LaunchActivity.class);
    }

    @Test
    public void theExpectedWeightComesBackInPoundsWhenTheStepIsShownAgain() throws Exception {
        Activity screen = show(new Intent().setClass(app(), OnboardingWelcomeView.class));
        screen = clickThrough(screen, R.id.getstartedbtn, DefineGoalActivity.class);
        // This screen is kept so it can be clicked again after the later steps.
        Activity actual = clickThrough(screen, R.id.loseWeightLayout, ActualWeightSetup.class);
        // Pounds are chosen, so 200 is the current weight and 180 the goal, both in lb.
        actual.findViewById(R.id.radioLBS).performClick();
        ((EditText) actual.findViewById(R.id.weightvalue)).setText("200");
        screen = clickThrough(actual, R.id.bottomlayout, ExpectedWeightSetup.class);
        ((EditText) screen.findViewById(R.id.weightvalue)).setText("180");
        clickThrough(screen, R.id.bottomlayout, WeightLoseGainSetup.class);

        // The user goes on from the current weight again: the saved goal is shown in pounds.
        Activity again = clickThrough(actual, R.id.bottomlayout, ExpectedWeightSetup.class);
        EditText field = again.findViewById(R.id.weightvalue);
        // The field is filled after the screen is set up, so the test waits until it holds text.
        Host.await(() -> field.getText().length() > 0);
        // The 0.1 delta lets 179.95 pass but fails 179.8.
        assertEquals(180.0, Double.parseDouble(field.getText().toString()), 0.1);
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static Activity show(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(Host.activityClass(intent), intent).setup().get();
    }

    /** Clicks a view, expects the screen the app starts next and shows it. */
    private static Activity clickThrough(Activity screen, int viewId, Class<? extends Activity> expected) throws Exception {
        // Checking first makes a missing view fail with the screen's name instead of a
        // NullPointerException.
        assertNotNull(screen.getClass().getSimpleName() + " lacks the view", screen.findViewById(viewId));
        screen.findViewById(viewId).performClick();
        // Gives null when nothing starts within 5000 ms, which the next assertion reports.
        Intent next = Host.awaitStartedActivity(5000);
        assertNotNull(screen.getClass().getSimpleName() + " started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the started intent hands the next screen the extras the previous one put.
        return show(next);
    }
}
