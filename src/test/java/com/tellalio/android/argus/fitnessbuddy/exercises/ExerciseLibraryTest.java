package com.tellalio.android.argus.fitnessbuddy.exercises;

import static com.tellalio.android.argus.fitnessbuddy.Screens.await;
import static com.tellalio.android.argus.fitnessbuddy.Screens.awaitTitles;
import static com.tellalio.android.argus.fitnessbuddy.Screens.settle;
import static com.tellalio.android.argus.fitnessbuddy.Screens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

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

/** Job 1: the exercise library (A–Z list, search, filters; free users see the free exercises). */
@RunWith(HostRunner.class)
public class ExerciseLibraryTest {
    static FitnessBuddyMainActivity openLibrary(String mode) {
        // As FitnessBuddyMainActivity.start(context, mode) builds it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitnessBuddyMainActivity.class).putExtra("mode", mode);
        return Robolectric.buildActivity(FitnessBuddyMainActivity.class, intent).setup().get();
    }

    static boolean anyStartsWith(List<String> titles, String start) {
        for (String title : titles) if (title.startsWith(start)) return true;
        return false;
    }

    @Test
    public void aFreeUserSeesTheFreeExercisesFromAToZ() {
        RecyclerView list = openLibrary("Browse").findViewById(R.id.list);
        List<String> titles = awaitTitles(list);
        for (String free : new String[] {"PUSH UP", "PLANK", "SQUAT", "BENCH PRESS", "BICEP CURL"}) {
            assertTrue(free + " missing from " + titles, anyStartsWith(titles, free));
        }
        assertFalse("a premium exercise is listed for a free user", anyStartsWith(titles, "LAT PULLDOWN"));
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
        ((SearchView) activity.findViewById(R.id.filterExercises)).setQuery("squat", false);
        List<String> found = await(() -> {
            List<String> titles = titles(list);
            return titles.size() == 1 ? titles : null;
        });
        assertTrue(found.toString(), found.get(0).startsWith("SQUAT"));
    }

    @Test
    public void aBodyPartFilterShowsThatBodyPartOnly() {
        FitnessBuddyMainActivity activity = openLibrary("Browse");
        RecyclerView list = activity.findViewById(R.id.list);
        awaitTitles(list);
        settle(1000); // as in the search: the filters are read once the first (empty) search has passed
        activity.findViewById(R.id.filterButton).performClick();
        ViewGroup bodyParts = activity.findViewById(R.id.subCategoriesChipGroup);
        chip(bodyParts, "CORE").performClick();
        activity.findViewById(R.id.applyFilter).performClick();
        List<String> core = await(() -> {
            List<String> titles = titles(list);
            return !titles.isEmpty() && !anyStartsWith(titles, "PUSH UP") ? titles : null;
        });
        assertEquals("[PLANK]", core.toString());
    }

    static View chip(ViewGroup group, String text) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            if (text.contentEquals(chip.getText())) return chip;
            shown.add(chip.getText().toString());
        }
        throw new AssertionError("no chip " + text + " among " + shown);
    }
}
