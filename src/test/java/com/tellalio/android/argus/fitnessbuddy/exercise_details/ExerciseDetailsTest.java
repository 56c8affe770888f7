/*
 * Drives the exercise details screen under Robolectric and checks what a user sees and gets from
 * it. It covers opening it from the library, making the exercise a favourite and opening its
 * history from the bottom-sheet menu, logging it, and adding it to one of the user's own workouts.
 * It also covers the premium gate on the exercise video and the loading dialog when the video
 * fails. `sheet`, `openBenchPress` and `videoIcon` are polled through `await` because the screen
 * fills its views after setup. Analytics is switched offline before every test.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static com.tellalio.android.argus.fitnessbuddy.Screens.awaitTitles;
import static com.tellalio.android.argus.fitnessbuddy.Screens.row;
import static com.tellalio.android.host.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl;
import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise;
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver;
import com.tellalio.android.argus.fitnessbuddy.main.FitnessBuddyMainActivity;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** An exercise's details, made a favourite from its menu, then logged. */
@RunWith(HostRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
public class ExerciseDetailsTest {
    /**
     * Runs before each test, because the details screen and the library create the analytics
     * client.
     */
    @org.junit.Before
    public void analyticsOffline() {
        com.tellalio.android.argus.fitnessbuddy.Screens.offlineAnalytics();
    }

    @Test
    public void anExerciseIsShownMadeAFavouriteAndLogged() {
        // The "Browse" mode extra is the one the library tests use to open the exercise library.
        Intent library = new Intent(RuntimeEnvironment.getApplication(), FitnessBuddyMainActivity.class).putExtra("mode", "Browse");
        RecyclerView list = Robolectric.buildActivity(FitnessBuddyMainActivity.class, library).setup().get().findViewById(R.id.list);
        // Tapping before the adapter holds titles would find no "PUSH UP" row.
        awaitTitles(list);
        tap(list, "PUSH UP");
        // The library starts the details screen by intent; the value is null if nothing was
        // started, hence the check below.
        Intent next = Host.awaitStartedActivity(10_000);
        assertNotNull("tapping an exercise opened nothing", next);
        assertEquals(ExerciseDetailsActivity.class.getName(), next.getComponent().getClassName());

        // A started intent is only recorded, so the details activity is built from that same
        // intent to keep its extras, the exercise id among them.
        ExerciseDetailsActivity details = Robolectric.buildActivity(ExerciseDetailsActivity.class, next).setup().get();
        // The name is filled in after setup, so the checks wait until it has text.
        await(() -> ((TextView) details.findViewById(R.id.exercise_name)).getText().length() > 0);
        System.out.println("NAME " + ((TextView) details.findViewById(R.id.exercise_name)).getText());
        assertEquals("Body Only", ((TextView) details.findViewById(R.id.equipmentsName)).getText().toString());
        // Each view must be shown and laid out with a nonzero width and height; the resource entry
        // name in the message tells which one failed.
        for (int id : new int[] {R.id.toolbar_back_arrow, R.id.cell_medicine_menu, R.id.viewpager, R.id.exercise_name,
                R.id.equipmentsName, R.id.chipGroup, R.id.exerciseDetailsLogButton}) {
            android.view.View view = details.findViewById(id);
            assertTrue(details.getResources().getResourceEntryName(id) + " is not on screen",
                    view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }

        details.findViewById(R.id.cell_medicine_menu).performClick();
        // The menu is a child fragment whose view appears later; `sheet` returns null until then,
        // so `await` keeps polling.
        MenuOptionBottomSheetDialogFragment menu = await(() -> sheet(details));
        tap(menu.requireView(), "Add to favorite");
        // The id comes from the intent extra (0 if absent) and is read back from storage, so the
        // favourite is checked where it is kept, not only on screen.
        long id = next.getLongExtra(ExerciseDetailsActivity.EXERCISE_ID, 0);
        Exercise stored = new ExercisesDataSourceImpl(details.getAssets()).selectById(id);
        assertTrue("the favourite was not stored", stored.isFavourite());
        assertTrue("the favourite is not marked", details.findViewById(R.id.favoriteIndicator).isShown());

        // Its history, from the same menu.
        details.findViewById(R.id.cell_medicine_menu).performClick();
        // A second menu must be a different instance; without this check the first sheet, if still
        // attached, would be returned and tapped again.
        MenuOptionBottomSheetDialogFragment again = await(() -> {
            MenuOptionBottomSheetDialogFragment shown = sheet(details);
            return shown != menu ? shown : null;
        });
        tap(again.requireView(), "Exercise history");
        // The shadow hands back the next intent the activity started, or null if none.
        Intent history = org.robolectric.Shadows.shadowOf(details).getNextStartedActivity();
        assertNotNull("no history", history);
        assertEquals(com.tellalio.android.argus.exercise.ExerciseHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The history screen gets the same id under the "exercise_id" extra.
        assertEquals(id, history.getLongExtra("exercise_id", 0));

        AtomicReference<Exercise> logged = new AtomicReference<>();
        // The subscription is made before the click so that the logged exercise sent by the click
        // is caught; `logged` keeps the last one sent.
        Disposable watcher = WorkoutLoggerObserver.INSTANCE.getExerciseLoggedSubject().subscribe(logged::set);
        try {
            details.findViewById(R.id.exerciseDetailsLogButton).performClick();
            // Waits for the emission, then checks it is this exercise; logging also finishes the
            // details screen.
            assertEquals(id, await(logged::get).getId());
            assertTrue(details.isFinishing());
        } finally {
            // Disposed in `finally` so the subscription to the shared singleton's subject does not
            // outlive a failing test.
            watcher.dispose();
        }
    }

    @Test
    public void anExerciseIsAddedToOneOfTheUsersWorkouts() {
        com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl workouts =
                new com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl();
        com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel legs =
                new com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel();
        // A fresh UUID gives this workout its own identity; the name "Legs" is what the dialog row
        // is found by.
        legs.setWorkoutUUID(java.util.UUID.randomUUID().toString());
        legs.setWorkoutName("Legs");
        // The id returned here is used to read the workout back after the add.
        long legsId = workouts.createWorkout(legs);
        ExerciseDetailsActivity details = openBenchPress();

        details.findViewById(R.id.cell_medicine_menu).performClick();
        tap(await(() -> sheet(details)).requireView(), "Add to workout");
        // The workout dialog is a child of the activity's first fragment; it is polled for until
        // its view exists.
        com.tellalio.android.argus.customworkouts.CustomWorkoutListDialog dialog = await(() -> {
            for (Fragment child : details.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
                if (child instanceof com.tellalio.android.argus.customworkouts.CustomWorkoutListDialog && child.getView() != null) {
                    return (com.tellalio.android.argus.customworkouts.CustomWorkoutListDialog) child;
                }
            }
            return null;
        });
        RecyclerView list = dialog.requireView().findViewById(R.id.workoutsList);
        // The dialog's adapter is set after its view, so the row search waits for it.
        await(() -> list.getAdapter() != null);
        // `row` scrolls to the first row whose text starts with "Legs"; clicking selects that
        // workout before Add is pressed.
        row(list, "Legs").performClick();
        dialog.requireView().findViewById(R.id.btnAdd).performClick();
        // The bench press opened here has id 2, which the workout stores as the string "2" in its
        // first exercise.
        assertEquals("2", workouts.getWorkoutById(legsId).getWorkoutExercises().get(0).getExerciseId());
    }

    /**
     * Looks one level down, in the child fragments of each top-level fragment, and returns the
     * first menu sheet that has a view, else null.
     */
    private static MenuOptionBottomSheetDialogFragment sheet(ExerciseDetailsActivity details) {
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof MenuOptionBottomSheetDialogFragment && child.getView() != null) {
                    return (MenuOptionBottomSheetDialogFragment) child;
                }
            }
        }
        return null;
    }

    /** The bench press (id 2) has a video; its details opened as the library opens them. */
    private static ExerciseDetailsActivity openBenchPress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseDetailsActivity.class)
                .putExtra(ExerciseDetailsActivity.EXERCISE_ID, 2L);
        ExerciseDetailsActivity details = Robolectric.buildActivity(ExerciseDetailsActivity.class, intent).setup().get();
        await(() -> ((TextView) details.findViewById(R.id.exercise_name)).getText().length() > 0);
        return details;
    }

    /**
     * Only the pager's current children are searched; the first visible video icon is returned,
     * else null so `await` keeps polling.
     */
    private static android.view.View videoIcon(ExerciseDetailsActivity details) {
        androidx.viewpager.widget.ViewPager pager = details.findViewById(R.id.viewpager);
        return await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                android.view.View icon = pager.getChildAt(i).findViewById(R.id.videoIcon);
                if (icon != null && icon.getVisibility() == android.view.View.VISIBLE) return icon;
            }
            return null;
        });
    }

    @Test
    public void aFreeUserIsAskedToUpgradeForTheVideo() throws Exception {
        // Signs a new user up and has the app learn that the user is not premium before the screen
        // opens.
        com.tellalio.android.argus.fitnessbuddy.Screens.freeUser();
        ExerciseDetailsActivity details = openBenchPress();
        videoIcon(details).performClick();
        // The latest alert dialog is the upgrade offer; no activity may start, so the video stays
        // locked.
        android.app.AlertDialog upgrade = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no upgrade offer", upgrade);
        assertEquals(null, org.robolectric.Shadows.shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void aPremiumUserWatchesTheVideo() throws Exception {
        // A newly signed-up user with a random address, then marked premium; `learnPremium` waits
        // until the app has read that status.
        com.tellalio.android.argus.api.model.Session session = com.tellalio.android.argus.api.API.getInstance().callRequest(
                new com.tellalio.android.argus.api.request.SignRequest("video-" + java.util.UUID.randomUUID() + "@example.test",
                        "secret1", com.tellalio.android.argus.api.request.SignRequest.Mode.UP));
        com.tellalio.android.argus.authentication.SessionController.setDefaultSession(session);
        com.tellalio.android.argus.fitnessbuddy.Screens.learnPremium(session, true);
        ExerciseDetailsActivity details = openBenchPress();
        videoIcon(details).performClick();
        // For a premium user the click starts the video screen instead of an offer.
        Intent video = org.robolectric.Shadows.shadowOf(details).getNextStartedActivity();
        assertNotNull("the video did not open", video);
        assertEquals(ExerciseVideoActivity.class.getName(), video.getComponent().getClassName());
        ExerciseVideoActivity player = Robolectric.buildActivity(ExerciseVideoActivity.class, video).setup().get();
        assertTrue(player.findViewById(R.id.videoView).isShown());
    }

    @Test
    public void aVideoThatCannotBeLoadedLeavesNoSpinnerOnScreen() {
        // The video screen is opened directly with only the exercise name extra.
        Intent video = new Intent(RuntimeEnvironment.getApplication(), ExerciseVideoActivity.class).putExtra("EXERCISE_NAME", "Bench Press");
        ExerciseVideoActivity player = Robolectric.buildActivity(ExerciseVideoActivity.class, video).setup().get();
        // The latest dialog right after setup is the loading dialog, which must be showing before
        // the error.
        android.app.Dialog spinner = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // the player reports that the video cannot be played (no connection)
        org.robolectric.Shadows.shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView))
                .getOnErrorListener().onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // After the player's error callback the loading dialog must no longer be showing.
        assertTrue("the loading dialog stays and blocks the screen", !spinner.isShowing());
    }
}
