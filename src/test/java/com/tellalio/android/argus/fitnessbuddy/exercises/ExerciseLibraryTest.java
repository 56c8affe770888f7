/*
 * Drives the exercise library list of the main activity and checks what free and premium users are
 * shown. The tests cover listing order, search, a body-part filter and the premium offer for
 * creating an exercise. `openLibrary` builds the activity with its mode extra, and `anyStartsWith`
 * matches titles by their start because a title can carry more lines, as "BICEP CURL\n(DUMBBELL)".
 * Titles are read from the adapter through the shared screen helpers, and the tests wait on them
 * because the list fills after setup.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static com.tellalio.android.argus.fitnessbuddy.Screens.awaitTitles;
import static com.tellalio.android.host.Host.onScreen;
import static com.tellalio.android.argus.fitnessbuddy.Screens.settle;
import static com.tellalio.android.host.Host.tap;
import static com.tellalio.android.argus.fitnessbuddy.Screens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.fitnessbuddy.main.FitnessBuddyMainActivity;
import com.tellalio.android.host.HostRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The exercise library (A–Z list, search, filters; free users see the free exercises). */
@RunWith(HostRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ExerciseLibraryTest {
    /**
     * Builds and runs the activity through its setup and returns it; callers take the list from
     * it.
     */
    static FitnessBuddyMainActivity openLibrary(String mode) {
        // As FitnessBuddyMainActivity.start(context, mode) builds it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitnessBuddyMainActivity.class).putExtra("mode", mode);
        return Robolectric.buildActivity(FitnessBuddyMainActivity.class, intent).setup().get();
    }

    /**
     * Matches by prefix because titles can hold a second line; an empty list gives false.
     */
    static boolean anyStartsWith(List<String> titles, String start) {
        for (String title : titles) if (title.startsWith(start)) return true;
        return false;
    }

    @Test
    public void aFreeUserSeesTheFreeExercisesFromAToZ() throws Exception {
        com.tellalio.android.argus.fitnessbuddy.Screens.freeUser();
        RecyclerView list = openLibrary("Browse").findViewById(R.id.list);
        List<String> titles = awaitTitles(list);
        onScreen(list.getRootView(), "Exercise library");
        // Each listed free exercise must appear, and the premium "LAT PULLDOWN" must not.
        for (String free : new String[] {"PUSH UP", "PLANK", "SQUAT", "BENCH PRESS", "BICEP CURL"}) {
            assertTrue(free + " missing from " + titles, anyStartsWith(titles, free));
        }
        assertFalse("a premium exercise is listed for a free user", anyStartsWith(titles, "LAT PULLDOWN"));
        // A case-insensitively sorted copy equals the list only if the list already is in A–Z
        // order.
        List<String> sorted = new ArrayList<>(titles);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, titles);
    }

    @Test
    public void searchingNarrowsTheList() {
        FitnessBuddyMainActivity activity = openLibrary("Browse");
        RecyclerView list = activity.findViewById(R.id.list);
        awaitTitles(list);
        settle(1000); // the search box is read after 500 ms without typing
        ((SearchView) activity.findViewById(R.id.filterExercises)).setQuery("curl", false);
        // Waits for exactly one title, since the full list is already non-empty before the search
        // takes effect.
        List<String> found = await(() -> {
            List<String> titles = titles(list);
            return titles.size() == 1 ? titles : null;
        });
        assertTrue(found.toString(), found.get(0).startsWith("BICEP CURL"));
        onScreen(list, "BICEP CURL\n(DUMBBELL)");
    }

    @Test
    public void aBodyPartFilterShowsThatBodyPartOnly() {
        FitnessBuddyMainActivity activity = openLibrary("Browse");
        RecyclerView list = activity.findViewById(R.id.list);
        awaitTitles(list);
        settle(1000); // as in the search: the filters are read once the first (empty) search has passed
        View screen = list.getRootView();
        // Opens the filter, picks the CORE body part and applies it, each found by its text on
        // screen.
        tap(screen, "Filter");
        tap(screen, "CORE");
        tap(screen, "Apply");
        // The full list is non-empty before the filter applies, so the wait is for a list without
        // "PUSH UP".
        List<String> core = await(() -> {
            List<String> titles = titles(list);
            return !titles.isEmpty() && !anyStartsWith(titles, "PUSH UP") ? titles : null;
        });
        assertEquals("[PLANK]", core.toString());
        onScreen(list, "PLANK");
        // The chip for the chosen filter must show, and its text colour must differ from its
        // background's default colour.
        Chip chosen = (Chip) onScreen(activity.findViewById(R.id.selectedTagsChipGroup), "CORE");
        assertNotEquals("the chosen filter's word is the colour of its ground",
                chosen.getChipBackgroundColor().getDefaultColor(), chosen.getCurrentTextColor());
    }

    @Test
    public void aPremiumUserAlsoSeesThePremiumExercises() throws Exception {
        com.tellalio.android.argus.api.model.Session session = com.tellalio.android.argus.api.API.getInstance().callRequest(
                new com.tellalio.android.argus.api.request.SignRequest("library-" + java.util.UUID.randomUUID() + "@example.test",
                        "secret1", com.tellalio.android.argus.api.request.SignRequest.Mode.UP));
        com.tellalio.android.argus.authentication.SessionController.setDefaultSession(session);
        com.tellalio.android.argus.fitnessbuddy.Screens.learnPremium(session, true);
        RecyclerView list = openLibrary("Browse").findViewById(R.id.list);
        // A user the app has learned is premium also gets the premium exercise.
        assertTrue(anyStartsWith(awaitTitles(list), "LAT PULLDOWN"));
    }

    @Test
    public void aFreeUserIsOfferedPremiumForCustomExercises() throws Exception {
        // This class has no setup method, so analytics is switched offline here before the screen
        // opens.
        com.tellalio.android.argus.fitnessbuddy.Screens.offlineAnalytics();
        com.tellalio.android.argus.fitnessbuddy.Screens.freeUser();
        RecyclerView list = openLibrary("Browse").findViewById(R.id.list);
        awaitTitles(list);
        tap(list, "Create an exercise");
        // For a free user, tapping the create row shows an alert dialog as the premium offer.
        android.app.AlertDialog offer = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no premium offer", offer);
    }
}
