package com.tellalio.android.argus.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.exercises.databinding.FragmentWorkoutplansGetreadyBindingImpl;
import com.tellalio.android.argus.new_workoutplayer.StartWorkoutActivity;
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson;
import com.tellalio.android.host.HostRunner;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A data-bound screen gets its binding through DataBindingUtil and the mappers, and shows its view model. */
@RunWith(HostRunner.class)
public class DataBoundScreenTest {

    @Test
    public void getReadyScreenInflatesItsBindingAndShowsTheViewModel() {
        WorkoutDayJson workout = new WorkoutDayJson();
        workout.setWorkoutName("Arms");
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // as the workout detail screen opens it
        StartWorkoutActivity.Companion.start(detail, new ArrayList<>(), workout);
        Intent started = shadowOf(detail).getNextStartedActivity();
        StartWorkoutActivity screen = Robolectric.buildActivity(StartWorkoutActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DataBindingUtil.getBinding(screen.findViewById(R.id.mainLayout))
                instanceof FragmentWorkoutplansGetreadyBindingImpl);
        // bound from the view model: a workout to start, no next button on this screen
        assertEquals(View.VISIBLE, screen.findViewById(R.id.customWorkoutStartButton).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.nextbtn).getVisibility());
    }
}
