package com.tellalio.android.argus.fitnessbuddy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseListAdapter;
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem;
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** What the tests of the exercise screens do between frames: wait for background work, find rows. */
public final class Screens {
    private Screens() {}

    /** Runs the main looper (and lets background work finish) until the value is there. */
    public static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Keeps the app running (main looper and background work) for a while, as a user pausing. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The exercise titles the library list holds, with the titles inside groups, in list order. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (BaseExerciseListItem item : ((ExerciseListAdapter) list.getAdapter()).getCurrentList()) {
            if (item instanceof ExerciseListItem) titles.add(((ExerciseListItem) item).getTitle());
            for (ExerciseListItem sub : item.getSubItems()) titles.add(sub.getTitle());
        }
        return titles;
    }

    /** Waits until the library list shows exercises, then their titles. */
    public static List<String> awaitTitles(RecyclerView list) {
        return await(() -> {
            List<String> titles = titles(list);
            return titles.isEmpty() ? null : titles;
        });
    }

    /** Scrolls the list to the row whose R.id.text starts with {@code text} and returns that row. */
    public static View row(RecyclerView list, String text) {
        return row(list, R.id.text, text);
    }

    /** Scrolls the list to the row whose view {@code textId} starts with {@code text} and returns that row. */
    public static View row(RecyclerView list, int textId, String text) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                TextView label = child.findViewById(textId);
                if (label != null && label.getText().toString().startsWith(text)) return child;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Scrolls the list until a row holds a view with {@code id} and returns that view. */
    public static View viewInList(RecyclerView list, int id) {
        return await(() -> {
            RecyclerView.Adapter<?> adapter = list.getAdapter();
            if (adapter == null) return null;
            for (int position = 0; position < adapter.getItemCount(); position++) {
                list.scrollToPosition(position);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View found = list.getChildAt(i).findViewById(id);
                    if (found != null && found.getVisibility() == View.VISIBLE) return found;
                }
            }
            return null;
        });
    }
}
