/*
 * Checks where the workouts hub leads from its categories: the exercise library, and a top-rated
 * workout that opens the premium offer for a free user and the workout plans for a premium one.
 * Each test turns analytics offline first and builds WorkoutsActivity directly. Lists are found
 * with shownList, which polls the hub's fragments until a resumed one of the wanted class has a
 * filled workout list. Taps only record intents, which the tests read with
 * Host.awaitStartedActivity and compare by class name.
 */
package com.tellalio.android.argus.workouts;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static com.tellalio.android.argus.fitnessbuddy.Screens.row;
import static com.tellalio.android.argus.fitnessbuddy.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fitnessbuddy.main.FitnessBuddyMainActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The workouts hub opens the library and the top-rated workouts, which are premium. */
@RunWith(HostRunner.class)
public class WorkoutsHubTest {
    @org.junit.Before
    public void analyticsOffline() {
        com.tellalio.android.argus.fitnessbuddy.Screens.offlineAnalytics();
    }

    private static WorkoutsActivity openHub() {
        // As WorkoutsActivity.start(context) builds it.
        return Robolectric.buildActivity(WorkoutsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkoutsActivity.class)).setup().get();
    }

    /**
     * Scans every fragment of the hub rather than one container, so it finds whichever fragment of
     * that class currently shows its list. A fragment that has not resumed is skipped, and a list
     * with no adapter or no items keeps the wait going.
     */
    private static RecyclerView shownList(WorkoutsActivity hub, Class<? extends Fragment> screen) {
        return await(() -> {
            for (Fragment fragment : hub.getSupportFragmentManager().getFragments()) {
                if (screen.isInstance(fragment) && fragment.isResumed()) {
                    RecyclerView list = fragment.requireView().findViewById(R.id.workout_recycler_view);
                    if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) return list;
                }
            }
            return null;
        });
    }

    @Test
    public void theHubOpensTheExerciseLibrary() {
        WorkoutsActivity hub = openHub();
        row(shownList(hub, WorkoutsFragment.class), R.id.workout_category, "EXERCISE LIBRARY").performClick();
        Intent next = Host.awaitStartedActivity(10_000);
        assertNotNull(next);
        assertEquals(FitnessBuddyMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFreeUserIsOfferedPremiumForATopRatedWorkout() throws Exception {
        // The free state is set before the hub is built.
        com.tellalio.android.argus.fitnessbuddy.Screens.freeUser();
        WorkoutsActivity hub = openHub();
        row(shownList(hub, WorkoutsFragment.class), R.id.workout_category, "TOP RATED").performClick();
        // The top-rated list shows inside the same hub and is found by its fragment class.
        RecyclerView topRated = shownList(hub, TopRatedWorkouts.class);
        row(topRated, R.id.workout_category, "ULTIMATE TRANSFORMATION").performClick();
        Intent next = Host.awaitStartedActivity(10_000);
        assertNotNull("no premium offer", next);
        assertEquals(PremiumPurchaseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPremiumUserGetsThePlansForATopRatedWorkout() throws Exception {
        // Signs up a user under a random unique name directly through the API, makes that session
        // the default one, and then marks it premium.
        com.tellalio.android.argus.api.model.Session session = com.tellalio.android.argus.api.API.getInstance().callRequest(
                new com.tellalio.android.argus.api.request.SignRequest("hub-" + java.util.UUID.randomUUID() + "@example.test",
                        "secret1", com.tellalio.android.argus.api.request.SignRequest.Mode.UP));
        com.tellalio.android.argus.authentication.SessionController.setDefaultSession(session);
        com.tellalio.android.argus.fitnessbuddy.Screens.learnPremium(session, true);
        WorkoutsActivity hub = openHub();
        row(shownList(hub, WorkoutsFragment.class), R.id.workout_category, "TOP RATED").performClick();
        row(shownList(hub, TopRatedWorkouts.class), R.id.workout_category, "ULTIMATE TRANSFORMATION").performClick();
        Intent next = Host.awaitStartedActivity(10_000);
        assertNotNull("no plans", next);
        // For a premium user the same tap opens WorkoutPlanActivity instead of the purchase
        // screen.
        assertEquals(com.tellalio.android.argus.workoutplan.WorkoutPlanActivity.class.getName(), next.getComponent().getClassName());
    }
}
