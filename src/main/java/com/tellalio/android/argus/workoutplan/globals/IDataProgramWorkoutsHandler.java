package com.tellalio.android.argus.workoutplan.globals;

import android.app.ProgressDialog;
import android.content.Context;

import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;

import java.util.ArrayList;

/**
 * A screen that shows a legacy plan program's workouts, as ProgramEngine fetches them.
 */
public interface IDataProgramWorkoutsHandler {

    Context getContext();

    /** The progress dialog shown while fetching. */
    ProgressDialog getDialog();

    void clearDialog();

    /** The program's workouts; null when they could not be fetched. */
    void setWorkoutList(ArrayList<DataProgramWorkout> items);

    void onFetchDataProgramWorkoutDetails(DataProgramWorkout workoutDetail);
}
