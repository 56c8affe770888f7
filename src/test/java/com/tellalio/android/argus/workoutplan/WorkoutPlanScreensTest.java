/*
 * Checks which screen WorkoutPlanActivity shows for a freshly signed-up user, depending on the
 * premium state set with Screens.learnPremium. Before each test, signIn turns analytics offline
 * and signs up a new user. Each test sets the state, builds the activity and polls its fragment
 * container until the expected fragment has a view. The premium case first generates a plan
 * schedule on a separate thread.
 */
package com.tellalio.android.argus.workoutplan;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.fitnessbuddy.Screens;
import com.tellalio.android.argus.workout_plans_v2.manager.WorkoutPlanServiceImpl;
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarOverviewFragment;
import com.tellalio.android.argus.workoutplan.nonpremium.PlanNonPremiumFragment;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The workout plans screen is chosen by the subscription state. */
@RunWith(HostRunner.class)
public class WorkoutPlanScreensTest {
    /**
     * Session of the user signed up before each test, which the tests pass to learnPremium.
     */
    private Session session;

    @Before
    public void signIn() throws Exception {
        Screens.offlineAnalytics();
        session = Host.signUp("plans");
    }

    private static WorkoutPlanActivity open() {
        // As the "workout_plans_requested" watcher starts it.
        return Robolectric.buildActivity(WorkoutPlanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkoutPlanActivity.class)).setup().get();
    }

    /**
     * Polls workoutPlanContainer until it holds a fragment of the requested class with a created
     * view. Another fragment there keeps the wait going instead of failing at once.
     */
    private static <T extends Fragment> T shown(WorkoutPlanActivity plans, Class<T> screen) {
        return await(() -> {
            Fragment fragment = plans.getSupportFragmentManager().findFragmentById(R.id.workoutPlanContainer);
            return screen.isInstance(fragment) && fragment.getView() != null ? screen.cast(fragment) : null;
        });
    }

    @Test
    public void aFreeUserSeesWhatThePremiumPlansOffer() throws Exception {
        Screens.learnPremium(session, false);
        PlanNonPremiumFragment offer = shown(open(), PlanNonPremiumFragment.class);
        RecyclerView features = offer.requireView().findViewById(R.id.featuresList);
        await(() -> features.getAdapter() != null && features.getAdapter().getItemCount() > 0);
        // The feature list is never laid out, so the first feature's holder is created and bound
        // directly through the adapter. The raw cast lets bindViewHolder take the generic holder.
        RecyclerView.ViewHolder first = features.getAdapter().createViewHolder(features, features.getAdapter().getItemViewType(0));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) features.getAdapter()).bindViewHolder(first, 0);
        TextView title = first.itemView.findViewById(R.id.textTitle);
        assertTrue("no feature title", title.getText().length() > 0);
    }

    @Test
    public void aPremiumUserSeesThePlanCalendar() throws Exception {
        Screens.learnPremium(session, true);
        // With a schedule: without one the calendar hands over to the plan onboarding.
        AtomicReference<Boolean> planned = new AtomicReference<>();
        // Same wait as in the free plan test: await returns only once the schedule call's result
        // was null.
        new Thread(() -> planned.set(new WorkoutPlanServiceImpl().generateUserPlanSchedule(
                TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet()).blockingGet() == null)).start();
        await(planned::get);
        // Only the fragment class is checked, because shown already waited for the fragment's
        // view.
        assertNotNull(shown(open(), CalendarOverviewFragment.class));
    }
}
