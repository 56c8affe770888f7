/*
 * Checks where the launcher sends each kind of user. Each test first resets the shared sign-in,
 * goal and premium state, then sets up one case, starts LaunchActivity and compares the class name
 * of the activity it starts. A first launch is expected to go to onboarding, and a second launch
 * while signed out goes to sign-in. A signed-in user with a calorie budget reaches the main screen
 * and gets a premium status. A signed-in user who opened and paused LevelsSetup returns there.
 */
package com.tellalio.android.argus.main_menu.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.tellalio.android.argus.activity.OnboardingWelcomeView;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.onboarding.LevelsSetup;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The launcher routes each kind of user. */
@RunWith(HostRunner.class)
public class LaunchActivityTest {

    @Before
    public void signedOutWithoutGoals() {
        // the app's singletons outlive one test in the host: start each test signed out, without goals
        SessionController.setDefaultSession(null);
        TestProfileRepositoryImpl.INSTANCE.signOut();
        // Loops over a copy of the goals, so removing them from the cache cannot disturb the
        // iteration.
        for (AZGoal goal : new ArrayList<>(GoalCache.Companion.getInstance().getGoals())) {
            GoalCache.Companion.getInstance().removeGoal(goal);
        }
        // Clearing the status to null lets the premium test below tell whether the launch itself
        // set one.
        UserProfile.setPremiumStatus(null);
    }

    @Test
    public void newUserIsRoutedToTheOnboardingWelcomeScreen() {
        assertEquals(OnboardingWelcomeView.class.getName(), launch());
    }

    @Test
    public void signedOutReturningUserIsRoutedToSignIn() {
        // The first launch's result is ignored; it only turns the user into a returning one for
        // the second launch.
        launch();
        assertEquals(AuthenticationActivity.class.getName(), launch());
    }

    @Test
    public void signedInUserOpensTheMainScreenAfterThePremiumCheck() throws Exception {
        signIn();
        // A budget of 1900 is what separates this case from the next test, where the user has no
        // budget and is expected to resume onboarding instead.
        CaloriesManager.setBudgetCalorie(1900);

        assertEquals(MainActivity.class.getName(), launch());
        assertNotNull("no premium check", UserProfile.getPremiumStatus());
    }

    @Test
    public void signedInUserWithoutABudgetResumesOnboardingWhereLeft() throws Exception {
        signIn();
        // Opening and then pausing LevelsSetup leaves the point in onboarding that the launcher is
        // expected to resume.
        Robolectric.buildActivity(LevelsSetup.class).setup().pause();

        assertEquals(LevelsSetup.class.getName(), launch());
    }

    private static void signIn() throws Exception {
        Session session = Host.signUp("launch");
    }

    /** Starts the launcher as the home screen does, the class name of the activity it starts. */
    private static String launch() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // A null intent means the launcher started nothing, and the assertion fails with that
        // message.
        Intent next = Host.awaitStartedActivity(10000);
        assertNotNull("the launcher started nothing", next);
        return next.getComponent().getClassName();
    }
}
