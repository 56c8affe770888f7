/*
 * Tests custom workouts from the list screen through to the server. Setup turns analytics offline,
 * signs a fresh user up under a workouts name, and calls learnPremium with false for that session.
 * The first test creates a workout with one exercise picked in the library and saves it. It then
 * runs the enqueued upload by hand and reads the server back with the app's own request. The
 * second test seeds two workouts through the repository and expects the premium offer in place of
 * the editor. The session field holds the signed-up user so that onServer can request with it.
 */
package com.tellalio.android.argus.customworkouts;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static com.tellalio.android.argus.fitnessbuddy.Screens.awaitTitles;
import static com.tellalio.android.host.Host.onScreen;
import static com.tellalio.android.host.Host.tap;
import static com.tellalio.android.argus.fitnessbuddy.Screens.viewInList;
import static com.tellalio.android.argus.fitnessbuddy.Screens.fromServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.customworkouts.api.CustomWorkoutsRequest;
import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.fitnessbuddy.main.FitnessBuddyMainActivity;
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A custom workout is created from the list, its exercises picked in the library's
 * "Select" mode, saved, and uploaded to the server stand-in.
 */
@RunWith(HostRunner.class)
public class CustomWorkoutsTest {
    private Session session;

    @Before
    public void signIn() throws Exception {
        com.tellalio.android.argus.fitnessbuddy.Screens.offlineAnalytics();
        session = Host.signUp("workouts");
        com.tellalio.android.argus.fitnessbuddy.Screens.learnPremium(session, false);
    }

    /** What the server holds for the user, read with the app's own request (on a worker thread). */
    private List<WorkoutDetailsDataModel> onServer() {
        // fromServer takes a lambda so the blocking callRequest runs off the main thread. The
        // caller treats a null result and an empty list alike: nothing is uploaded yet.
        return fromServer(() -> API.getInstance().callRequest(new CustomWorkoutsRequest(session)).getData());
    }

    /**
     * Waits up to 10 s for the next started intent and fails unless it targets the expected class
     * by name. The intent is returned so the test can build that activity from it.
     */
    private static Intent next(Class<?> expected) {
        Intent next = Host.awaitStartedActivity(10_000);
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aWorkoutIsCreatedWithPickedExercisesAndUploaded() throws Exception {
        CustomWorkoutsListActivity workouts = Robolectric.buildActivity(CustomWorkoutsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomWorkoutsListActivity.class)).setup().get();
        workouts.findViewById(R.id.itemWorkoutsCreateCustom).performClick();
        CustomWorkoutActivity create = Robolectric.buildActivity(CustomWorkoutActivity.class, next(CustomWorkoutActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.customWorkoutName)).setText("Morning Strength");

        RecyclerView exercises = create.findViewById(R.id.customWorkoutExercisesRecyclerView);
        // The add-exercise control is a row inside the exercises list, found with viewInList.
        // Clicking it must open the exercise library.
        viewInList(exercises, R.id.workoutLoggerAddExercise).performClick();
        FitnessBuddyMainActivity library = Robolectric.buildActivity(FitnessBuddyMainActivity.class, next(FitnessBuddyMainActivity.class)).setup().get();
        RecyclerView list = library.findViewById(R.id.list);
        // Once awaitTitles sees the list filled, the + on the PUSH UP row picks that exercise and
        // ✓ confirms. This must finish the library and leave exactly one exercise in the create
        // screen's adapter.
        awaitTitles(list);
        tap((android.view.View) onScreen(list, "PUSH UP").getParent(), "+");
        tap(list.getRootView(), "✓");
        assertTrue(library.isFinishing());
        assertEquals(1, create.getAdapterExercises().size());

        Host.viewWithText(create, "Save").performClick();
        await(create::isFinishing);
        // The save must have enqueued exactly one UploadCustomWorkoutTask. runEnqueuedWork runs it
        // here and returns how many it ran.
        assertEquals(1, com.tellalio.android.argus.fitnessbuddy.Screens.runEnqueuedWork(
                com.tellalio.android.argus.customworkouts.tasks.UploadCustomWorkoutTask.class));
        // Polls the server until it lists a workout; a null from the lambda means keep waiting.
        // For example, a first read may come back empty, and a later one holds the single workout
        // whose one exercise has id 1, the PUSH UP picked above.
        List<WorkoutDetailsDataModel> uploaded = await(() -> {
            List<WorkoutDetailsDataModel> onServerNow = onServer();
            return onServerNow != null && !onServerNow.isEmpty() ? onServerNow : null;
        });
        assertEquals("Morning Strength", uploaded.get(0).getWorkoutName());
        assertEquals(1, uploaded.get(0).getWorkoutExercises().size());
        assertEquals("1", uploaded.get(0).getWorkoutExercises().get(0).getExerciseId());

        // Each refresh from the server lists the uploaded workout once, so a free user may create a second.
        CustomWorkoutsListActivity refreshed = null;
        for (int refresh = 0; refresh < 2; refresh++) {
            refreshed = Robolectric.buildActivity(CustomWorkoutsListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CustomWorkoutsListActivity.class)).setup().get();
            // The loop variable is copied because the lambda below needs an effectively final
            // reference.
            CustomWorkoutsListActivity screen = refreshed;
            RecyclerView rows = screen.findViewById(R.id.workoutsList);
            await(() -> screen.findViewById(R.id.full_screen_progress).getVisibility() == android.view.View.GONE
                    && rows.getAdapter() != null);
            assertEquals(1, rows.getAdapter().getItemCount());
        }
        // With one workout listed, the create button must still open the editor and not an offer.
        refreshed.findViewById(R.id.itemWorkoutsCreateCustom).performClick();
        next(CustomWorkoutActivity.class);
    }

    @Test
    public void aFreeUserWithTwoWorkoutsIsOfferedPremiumInsteadOfAThird() {
        // Seeds two workouts through the repository, each with a random UUID so the two are
        // distinct.
        com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl repo =
                new com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl();
        for (String name : new String[] {"Legs", "Arms"}) {
            WorkoutDetailsDataModel workout = new WorkoutDetailsDataModel();
            workout.setWorkoutUUID(UUID.randomUUID().toString());
            workout.setWorkoutName(name);
            repo.createWorkout(workout);
        }
        CustomWorkoutsListActivity workouts = Robolectric.buildActivity(CustomWorkoutsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomWorkoutsListActivity.class)).setup().get();
        RecyclerView list = workouts.findViewById(R.id.workoutsList);
        // Waits until both seeded workouts are listed, so the click happens with a count of two.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        workouts.findViewById(R.id.itemWorkoutsCreateCustom).performClick();
        // The click must show a dialog with a purchase button and start no activity.
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no premium offer", offer);
        assertNotNull(offer.findViewById(R.id.purchasebtn));
        assertEquals(null, org.robolectric.Shadows.shadowOf(workouts).getNextStartedActivity());
    }
}
