package com.tellalio.android.argus.workoutplan;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.request.WorkoutPlanProgramsRequest;
import com.tellalio.android.argus.fitnessbuddy.Screens;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 9: the free plan's workout detail lists its exercises, downloads their videos and starts the workout. */
@RunWith(HostRunner.class)
public class FreePlanWorkoutTest {

    private static View laidOut(ListView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(row);
    }

    @Test
    public void aFreePlanWorkoutShowsItsExercisesAndStartsAfterItsVideos() throws Exception {
        Screens.offlineAnalytics();
        Screens.freeUser();
        // Nothing in the app stores the user's program: the settings get the server's first one.
        TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
        settings.setProg(Screens.fromServer(() -> API.getInstance().callRequest(new WorkoutPlanProgramsRequest())).get(0));
        WorkoutPlansPreferences.getInstance().setTPUserSettings(settings);
        WorkoutPlansUIManager.clear();
        ActivityController<WorkoutPlanActivity> host = Robolectric.buildActivity(WorkoutPlanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkoutPlanActivity.class)).setup();
        WorkoutPlanActivity plans = host.get();
        // No activity listens to WorkoutPlansUIManager, whose free play mode puts the free plan in the plans container.
        plans.getSupportFragmentManager().beginTransaction()
                .replace(R.id.workoutPlanContainer, new PlanFreePlanFragment(), PlanFreePlanFragment.TAG).commitNow();
        ListView workouts = await(() -> {
            Fragment shown = plans.getActiveFragment();
            ListView list = shown instanceof PlanFreePlanFragment ? shown.requireView().findViewById(R.id.list) : null;
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2 ? list : null;
        });
        laidOut(workouts, 0).performClick();

        WorkoutDetailFragment detail = await(() -> plans.getActiveFragment() instanceof WorkoutDetailFragment
                ? (WorkoutDetailFragment) plans.getActiveFragment() : null);
        ListView exercises = await(() -> detail.isResumed()
                ? (ListView) detail.requireView().findViewById(R.id.listview_workout_fitnessworkout) : null);
        View header = laidOut(exercises, 0);
        assertEquals("Full Body A", ((TextView) header.findViewById(R.id.cell_workout_title)).getText().toString());
        assertEquals("2 Ex.", ((TextView) header.findViewById(R.id.cell_exercise_count)).getText().toString());
        View second = exercises.getChildAt(2);
        assertEquals("Pushup \n(Floor)", ((TextView) second.findViewById(R.id.cell_gradient_exercise_title)).getText().toString());
        assertEquals("sets:3, reps:10, rest:45", ((TextView) second.findViewById(R.id.cell_gradient_exercise_sets)).getText().toString());

        View screen = detail.requireView();
        screen.findViewById(R.id.btnDoWorkout).performClick();
        // The plan files come first: the download screen is opened, and the detail resumes once it closes.
        Intent download = Host.awaitStartedActivity(5_000);
        assertEquals(ProgramDownloadActivity.class, Host.activityClass(download));
        host.pause();
        ProgramDownloadActivity files = Robolectric.buildActivity(ProgramDownloadActivity.class, download).setup().get();
        await(files::isFinishing);
        host.resume();

        Intent player = Host.awaitStartedActivity(10_000);
        assertEquals(WorkoutPlayerActivity.class, Host.activityClass(player));
        assertEquals("2 of 2", ((TextView) screen.findViewById(R.id.txtProgress)).getText().toString());
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.pb)).getProgress());
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.GONE, screen.findViewById(R.id.pb).getVisibility());
    }
}
