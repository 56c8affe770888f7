/*
 * Checks that exercises picked in the library's "Select" mode and confirmed reach whoever listens
 * on the custom workout logger's subject, and that the screen then closes. The test subscribes
 * first and keeps whatever list arrives in an AtomicReference, which await polls until it holds a
 * value. The subscription is disposed in finally, so it does not outlive the test even when an
 * assertion fails.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static com.tellalio.android.argus.fitnessbuddy.Screens.awaitTitles;
import static com.tellalio.android.host.Host.onScreen;
import static com.tellalio.android.host.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver;
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess;
import com.tellalio.android.argus.fitnessbuddy.main.FitnessBuddyMainActivity;
import com.tellalio.android.host.HostRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Exercises picked in "Select" mode are handed on to the logger / custom workout. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ExerciseSelectionTest {
    @Test
    public void pickedExercisesAreHandedOn() {
        AtomicReference<List<LoggedExerciseAccess>> handed = new AtomicReference<>();
        // The subscription is made before the library opens, so the list sent on confirm is caught
        // into handed.
        Disposable receiver = CustomWorkoutLoggerObserver.INSTANCE.getExerciseLoggedSubject().subscribe(handed::set);
        try {
            FitnessBuddyMainActivity activity = ExerciseLibraryTest.openLibrary("Select");
            RecyclerView list = activity.findViewById(R.id.list);
            // Rows are looked up by their titles below, so the titles must be on screen before any
            // tap.
            awaitTitles(list);
            // The "+" is searched within the title's parent row, so each tap adds that row's
            // exercise rather than the first "+" anywhere in the list.
            tap((View) onScreen(list, "PUSH UP").getParent(), "+");
            tap((View) onScreen(list, "PLANK").getParent(), "+");
            // The confirm mark sits outside the list, so it is searched from the root view.
            tap(list.getRootView(), "✓");

            // Returns once the subject has delivered a list; an empty reference counts as not yet.
            List<LoggedExerciseAccess> picked = await(handed::get);
            assertEquals(2, picked.size());
            System.out.println("PICKED " + picked.get(0).getName() + ", " + picked.get(1).getName());
            // Confirming also finishes the activity, not only hands on the list.
            assertTrue(activity.isFinishing());
        } finally {
            receiver.dispose();
        }
    }
}
