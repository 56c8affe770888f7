package com.tellalio.android.argus.new_workoutplayer;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fitnessbuddy.Screens;
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarWorkoutDetailActivity;
import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanJson;
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson;
import com.tellalio.android.argus.workout_plans_v2.repository.WorkoutPlanV2RepositoryImplementation;
import com.tellalio.android.argus.workoutplans.onboardings.GetReadyFragment;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 10 (first part): a plan workout from the plan JSON opens from its details on the get-ready
 * screen (the data-bound StartWorkoutViewModel), ready to start.
 */
@RunWith(HostRunner.class)
public class PlayPlanWorkoutTest {
    @Before
    public void setUp() throws Exception {
        Screens.offlineAnalytics();
        Screens.freeUser(); // the plan JSON is a request of a signed-in user
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Intent next(Class<?> expected) {
        Intent next = Host.awaitStartedActivity(20_000);
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aPlanWorkoutOpensFromItsDetailsOnTheGetReadyScreen() {
        // The first workout of the weight-loss plan, read as the plan calendar reads it.
        AtomicReference<List<WeeklyWorkoutPlanJson>> plan = new AtomicReference<>();
        new Thread(() -> plan.set(new WorkoutPlanV2RepositoryImplementation().getPlanForType("WeightLossPlan").blockingGet())).start();
        WorkoutDayJson day = await(plan::get).get(0).getWorkoutDays().get(0);

        CalendarWorkoutDetailActivity.Companion.start(RuntimeEnvironment.getApplication(), day, Intent.FLAG_ACTIVITY_NEW_TASK);
        CalendarWorkoutDetailActivity details = Robolectric.buildActivity(CalendarWorkoutDetailActivity.class,
                next(CalendarWorkoutDetailActivity.class)).setup().get();
        details.findViewById(R.id.customWorkoutStartButton).performClick();

        StartWorkoutActivity start = Robolectric.buildActivity(StartWorkoutActivity.class, next(StartWorkoutActivity.class)).setup().get();
        GetReadyFragment getReady = await(() -> {
            for (Fragment fragment : start.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof GetReadyFragment && fragment.isResumed()) return (GetReadyFragment) fragment;
            }
            return null;
        });
        assertEquals(View.VISIBLE, getReady.requireView().findViewById(R.id.customWorkoutStartButton).getVisibility());
    }
}
