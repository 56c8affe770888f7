/*
 * Follows the workouts hub's GYM category to GymWorkoutActivity and checks its exercise rows, the
 * description's expand toggle and the intent that starts the logger. The exercise storage must be
 * filled before the hub is built, so the test first waits on SharedPreferencesHelper. Each started
 * activity is read from its recorded intent and built by hand with Robolectric.
 */
package com.tellalio.android.argus.workouts;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static com.tellalio.android.argus.fitnessbuddy.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.gps.ExercisesActivity;
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess;
import com.tellalio.android.argus.fitnessbuddy.workouts.GymWorkoutActivity;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The hub's GYM entry shows the first bundled workout's exercises, expands its description and starts it. */
@RunWith(HostRunner.class)
public class GymWorkoutTest {
    @Test
    public void theGymWorkoutShowsItsExercisesAndStartsThem() {
        com.tellalio.android.argus.fitnessbuddy.Screens.offlineAnalytics();
        // The app fills the exercise storage from the bundled catalogue at start (in the background).
        await(SharedPreferencesHelper::hasFilledExercises);
        WorkoutsActivity hub = Robolectric.buildActivity(WorkoutsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkoutsActivity.class)).setup().get();
        RecyclerView categories = await(() -> {
            RecyclerView list = hub.findViewById(R.id.workout_recycler_view);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null;
        });
        // row finds the category row whose workout_category text is GYM, and its click only
        // records the next activity's intent.
        row(categories, R.id.workout_category, "GYM").performClick();
        Intent next = Host.awaitStartedActivity(10_000);
        assertNotNull(next);
        GymWorkoutActivity gym = Robolectric.buildActivity(GymWorkoutActivity.class, next).setup().get();

        RecyclerView exercises = gym.findViewById(R.id.exercisesRecylerView);
        // Name and sets-by-reps text of each expected exercise. The adapter count must match
        // exactly, so an extra exercise fails even when the four listed rows are all found.
        String[][] shown = {{"Push Up", "3 sets x 10 reps"}, {"Squat (Bodyweight)", "3 sets x 15 reps"},
                {"Bicep Curl (Dumbbell)", "3 sets x 12 reps"}, {"Plank", "3 sets x 1 reps"}};
        assertEquals(shown.length, exercises.getAdapter().getItemCount());
        for (String[] exercise : shown) {
            // Rows are found by exercise name, not by position, so their order is not checked.
            // trim drops whitespace around the shown text.
            TextView setsReps = row(exercises, R.id.exercise_name, exercise[0]).findViewById(R.id.exercise_reps_sets);
            assertEquals(exercise[1], setsReps.getText().toString().trim());
        }

        TextView description = gym.findViewById(R.id.workoutDescription);
        // Collapsed, the description is capped at two lines. After the toggle, the label reads
        // Show Less and the cap equals the real line count, so the whole text is shown.
        assertEquals(2, description.getMaxLines());
        gym.findViewById(R.id.expandCollapseView).performClick();
        assertEquals("Show Less", ((TextView) gym.findViewById(R.id.expandCollapseView)).getText().toString());
        assertTrue(description.getLineCount() > 0);
        assertEquals(description.getLineCount(), description.getMaxLines());

        gym.findViewById(R.id.workoutDetailsStartWorkout).performClick();
        Intent logger = Host.awaitStartedActivity(10_000);
        assertNotNull("the workout did not start", logger);
        // The logger is identified by the class name in the intent's component.
        assertEquals(ExercisesActivity.class.getName(), logger.getComponent().getClassName());
        // The exercises travel as a parcelable list under the key exercises, one for each row
        // shown, with Push Up first at 10 reps.
        java.util.List<LoggedExerciseAccess> started = logger.getParcelableArrayListExtra("exercises");
        assertEquals(shown.length, started.size());
        assertEquals("Push Up", started.get(0).getName());
        assertEquals(Integer.valueOf(10), started.get(0).getReps());
        // Starting the workout also finishes the gym screen.
        assertTrue(gym.isFinishing());
    }
}
