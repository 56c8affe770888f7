/*
 * Backs a list view with a fixed list of program workouts and routes row taps to one listener.
 * Each row gets its name, a details line and a picture. getView reuses recycled rows, so text,
 * picture and click listener are set again on every bind. The listener can be set or replaced at
 * any time, and taps while it is null do nothing. The mode string is only stored and handed back.
 */
package com.tellalio.android.argus.workoutplan.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;

import java.util.ArrayList;
import java.util.List;

/**
 * The workouts of a legacy plan program in a list: picture (loaded lazily), name, minutes and
 * calories. The mode ("sub" for a subscribed program) is kept for the caller.
 */
public class LazyImageLoadAdapter extends BaseAdapter {

    /** Told which workout row was tapped. */
    public interface AdapterListener {
        void onClick(int position, DataProgramWorkout workout);
    }

    private final Context context;
    private final List<DataProgramWorkout> workouts;
    private final String mode;
    private AdapterListener listener;

    public LazyImageLoadAdapter(Context context, ArrayList<DataProgramWorkout> workouts, String mode) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getItem need no null checks.
        this.workouts = workouts != null ? workouts : new ArrayList<DataProgramWorkout>();
        this.mode = mode;
    }

    public void setAdpaterListerner(AdapterListener listener) {
        this.listener = listener;
    }

    public String getMode() {
        return mode;
    }

    @Override
    public int getCount() {
        return workouts.size();
    }

    @Override
    public DataProgramWorkout getItem(int position) {
        return workouts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow list order rather than the workouts themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_plan_workout, parent, false);
        // A null duration or null calories of this workout is shown as 0 in the details line
        // below.
        final DataProgramWorkout workout = getItem(position);
        ((TextView) view.findViewById(R.id.planWorkoutName)).setText(workout.workoutName);
        ((TextView) view.findViewById(R.id.planWorkoutInfo)).setText(context.getString(
                R.string.plan_subscription_workout_details,
                workout.workoutDuration != null ? workout.workoutDuration : 0,
                workout.calories != null ? workout.calories : "0"));
        final ImageView image = view.findViewById(R.id.planWorkoutImage);
        // Runs on every bind, recycled rows included, so the image view is given this row's
        // picture rather than keeping the earlier row's.
        PicassoImageLoader.cancelCurrentLoadNewImage(workout.workoutImage, image);
        // The listener field is read at tap time, so a listener set after the rows were drawn
        // still gets taps. Position and workout are fixed at this bind.
        view.setOnClickListener(v -> {
            if (listener != null) listener.onClick(position, workout);
        });
        return view;
    }
}
